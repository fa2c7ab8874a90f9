/*
 * Declares three string name keys for stored images; instances carry no state.
 */
package com.garrero.jimmysbackyardbbq.config;

public class ImageKeys {

    public ImageKeys(){}

    public static final String BACKGROUND = "Background";
    public static final String CROPED_LOGO = "croped logo";
    public static final String PRE_BLUR_BG = "PreBlur";
}
