// Stand-in for the Facebook Android SDK's com.facebook.internal.ImageResponse (no Facebook here):
// the answer to an ImageRequest, with its bitmap or its error.
package com.facebook.internal;

import android.graphics.Bitmap;

public class ImageResponse {

    private final ImageRequest request;
    private final Exception error;
    private final boolean isCachedRedirect;
    private final Bitmap bitmap;

    ImageResponse(ImageRequest request, Exception error, boolean isCachedRedirect, Bitmap bitmap) {
        this.request = request;
        this.error = error;
        this.isCachedRedirect = isCachedRedirect;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
