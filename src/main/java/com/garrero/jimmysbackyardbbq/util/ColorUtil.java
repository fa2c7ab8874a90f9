/*
 * Darkens an Android color int by lowering red, green and blue by the same amount while keeping
 * alpha.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.graphics.Color;

public class ColorUtil {
    
    public static int darken(int color, double fraction) {
        double r = Color.red(color);
        double g = Color.green(color);
        double b = Color.blue(color);
        // Each channel drops by 255 times fraction and stops at 0. For example, red 200 with
        // fraction 0.1 gives 174.5, which rounds to 175.
        r = Math.max(0, r - 255 * fraction);
        g = Math.max(0, g - 255 * fraction);
        b = Math.max(0, b - 255 * fraction);
        return Color.argb(Color.alpha(color), (int)Math.round(r), (int)Math.round(g), (int)Math.round(b));
    }
}
