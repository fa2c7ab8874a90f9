package com.garrero.jimmysbackyardbbq.util;

import android.graphics.Typeface;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

/**
 * A piece of text and the asset font it is shown in, for
 * {@link SpannableFontBuilder}.
 */
public class FontSpanInfo {

    private String fontAssetPath;
    private String text;

    /**
     * @param fontAssetPath path of the font in the assets, e.g. fonts/BerninoSans-CondensedSemibold.otf
     * @param text
     */
    public FontSpanInfo(String fontAssetPath, String text) {
        this.fontAssetPath = fontAssetPath;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return TypeFacesCache.get(GarreRoApplication.getAppContext(), fontAssetPath);
    }
}
