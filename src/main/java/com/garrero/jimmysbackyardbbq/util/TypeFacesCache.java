/*
 * Loads typefaces from app assets and keeps them in a static table keyed by asset path, so each
 * font file is read once and shared. All access locks on the table, which covers the
 * check-then-load sequence in get. Entries stay until released by path.
 */
package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypeFacesCache {
    private static final String TAG = "com.garrero.jimmysbackyardbbq.util.TypeFaceCache";

    public static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String path) {
        synchronized (cache) {
            // A failed load is never stored, so the next call for that path tries the asset again.
            // Meanwhile the failing call returns a default normal typeface.
            if (!cache.containsKey(path)) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), path);
                    cache.put(path, t);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + " : " + path);
                    return Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                }
            }
            return cache.get(path);
        }
    }

    /**
     * Removes the cached entry so a later get reloads it from assets. An unknown path is ignored.
     */
    public static void release(String path) {
        synchronized (cache) {
            if (cache.containsKey(path)) {
                cache.remove(path);
            }
        }
    }

}
