/*
 * Keeps bitmaps by string key; both methods lock the cache instance, and get returns null for an
 * unknown key.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {

    private final HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();

    public synchronized Bitmap get(String key) {
        return images.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        images.put(key, bitmap);
    }
}
