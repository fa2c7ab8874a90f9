package com.garrero.jimmysbackyardbbq.config;

/**
 * Semi-transparent ARGB highlight colors for touch feedback.
 */
public class TactileColors {

    public static final int HIT_LIGHT3 = 0x88ffffeb;

    public static final int HIT_LIGHT_RED = 0x88d0493e;

    public static final int HIT_LIGHT = 0x44ffffff;

}
