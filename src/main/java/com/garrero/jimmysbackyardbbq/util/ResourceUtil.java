package com.garrero.jimmysbackyardbbq.util;

import android.graphics.drawable.Drawable;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

/**
 * Looks up resources through the application context, for code that has no
 * context at hand.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return GarreRoApplication.getAppContext().getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return GarreRoApplication.getAppContext().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return GarreRoApplication.getAppContext().getResources().getDrawable(resId);
    }
}
