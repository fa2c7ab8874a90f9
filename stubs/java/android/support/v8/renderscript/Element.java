// Stand-in for the support library's android.support.v8.renderscript.Element: the kind of cell in an Allocation
// (only U8_4, four unsigned bytes: one ARGB_8888 pixel).
package android.support.v8.renderscript;

public class Element {

    final int mBytesPerCell;

    private Element(int bytesPerCell) {
        mBytesPerCell = bytesPerCell;
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(4);
    }
}
