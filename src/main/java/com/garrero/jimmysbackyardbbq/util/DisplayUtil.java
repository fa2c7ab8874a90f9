package com.garrero.jimmysbackyardbbq.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

/**
 * Screen size helpers. Every call returns a new Point, which callers may change.
 */
public class DisplayUtil {

    /**
     * @return the size of the default display in pixels
     */
    public static Point getScreenSize() {
        Display display = ((WindowManager) GarreRoApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return getScreenSize(display);
    }

    /**
     * @return the size of the given display in pixels
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static Point getScreenSize(Display display) {
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        } else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }
        return size;
    }
}
