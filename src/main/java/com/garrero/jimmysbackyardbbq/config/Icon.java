/*
 * Pairs each named icon glyph with the font file that draws it. A caller reads getUnicode() for
 * the text to show and getFont() for the path from CustomFonts that must be applied to that text.
 * If that font is not applied, the character is drawn in whatever font is active. The same
 * character can appear twice with different fonts, as in LOCATION and LOCATION2, so the name
 * chooses the font as well as the glyph.
 */
package com.garrero.jimmysbackyardbbq.config;

public enum Icon {

    MINUS ("-", CustomFonts.GIZMO),
    GPS ("\uE670", CustomFonts.GIZMO),
    BACK ("◅", CustomFonts.GIZMO),
    CART ("\uE500", CustomFonts.GIZMO),
    FORWARD("▻", CustomFonts.GIZMO),
    LOCATION ("\uE6D0", CustomFonts.GIZMO),
    /**
     * Same string as LOCATION, but it takes the other font, so it can render differently.
     */
    LOCATION2("\uE6D0", CustomFonts.PIKA),
    DOWN ("\uF501", CustomFonts.GIZMO),
    UP ("\uF500", CustomFonts.GIZMO),
    DELETE ("␡", CustomFonts.GIZMO),
    UNDO ("↻", CustomFonts.GIZMO),
    SMARTPHONE ("\uEA02", CustomFonts.GIZMO),
    EMAIL ("✉", CustomFonts.GIZMO),
    CLOCK ("⏲", CustomFonts.GIZMO),
    TAG("\uE100", CustomFonts.GIZMO),
    /**
     * These escapes are surrogate pairs, so each getUnicode() string has length 2 but holds one
     * code point.
     */
    NOTIFICATION ("\uD83D\uDD14", CustomFonts.GIZMO),
    ADDRESS ("\uD83D\uDCD3", CustomFonts.GIZMO),
    DOCUMENT ("\uD83D\uDCC4", CustomFonts.GIZMO),
    CREDITCARD ("\uD83D\uDCB3", CustomFonts.GIZMO),
    PASSWORD ("\uD83D\uDD13", CustomFonts.GIZMO),
    LOCKED ("\uD83D\uDD12", CustomFonts.GIZMO),
    LOGOUT ("\uEE02", CustomFonts.GIZMO),
    USER ("\uD83D\uDC64", CustomFonts.GIZMO),
    PHONE ("\uD83D\uDCF1", CustomFonts.GIZMO),
    ERROR ("⚠", CustomFonts.GIZMO),
    ERROR2 ("⚠", CustomFonts.PIKA),
    PLUS ("+", CustomFonts.GIZMO),
    BACKSPACE ("⌫", CustomFonts.GIZMO),
    EDIT ("✎", CustomFonts.GIZMO),
    UNEDIT ("\uE071", CustomFonts.GIZMO),
    KEY ("\uD83D\uDD11", CustomFonts.GIZMO),
    THUMBSUP2 ("\uD83D\uDC4D", CustomFonts.GIZMO),
    CHECK ("✓", CustomFonts.PIKA),
    INFO ("ℹ", CustomFonts.PIKA),
    THUMBSUP ("\uD83D\uDC4D",CustomFonts.PIKA);

    /**
     * Both fields are final and set only by the constructor, so every constant is immutable.
     */
    private final String unicode;
    private final String font;

    private Icon(String unicode, String font) {
        this.unicode = unicode;
        this.font = font;
    }

    public String getUnicode(){
        return this.unicode;
    }

    public String getFont(){
        return this.font;
    }

}
