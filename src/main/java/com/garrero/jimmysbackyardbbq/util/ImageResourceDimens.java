package com.garrero.jimmysbackyardbbq.util;

import android.graphics.BitmapFactory;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

/**
 * Reads the size of an image resource without decoding its pixels.
 */
public class ImageResourceDimens {

    /**
     * @param resId a bitmap resource
     * @return options whose outWidth and outHeight hold the size
     */
    public static BitmapFactory.Options getDimensions(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(GarreRoApplication.getAppContext().getResources(), resId, options);
        return options;
    }
}
