// Stand-in for the support library's android.support.v8.renderscript.RenderScript: the platform RenderScript has
// no working native side under Robolectric, so these stand-ins do their work in plain Java; this is their context.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript(Context context) {
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }
}
