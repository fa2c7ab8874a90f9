package com.garrero.jimmysbackyardbbq.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Blend {
    /**
     * Overlays one bitmap on top of another bitmap returning the final bitmap.
     * @param bg Bitmap acting as the background image
     * @param overlay Bitmap acting as the overlay to apply on the background.
     * @return Bitmap that is the combination of the 2 original bitmaps.
     */
    public static Bitmap overlay(Bitmap bg, Bitmap overlay) {
        Bitmap bmOverlay = Bitmap.createBitmap(bg).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(overlay, 0, 0, null);
        return bmOverlay;
    }
}
