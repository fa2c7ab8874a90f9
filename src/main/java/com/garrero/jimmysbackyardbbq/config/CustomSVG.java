/*
 * Declares relative asset paths for SVG graphics, each under an svg/ folder, covering social,
 * logo, payment card and attribution images.
 */
package com.garrero.jimmysbackyardbbq.config;

public class CustomSVG {

    public static final String FB_ICON = "svg/iconFb.svg";
    public static final String CNLOGO_ICON = "svg/CNlogo_pin.svg";
    public static final String CNLOGO_HORIZONTAL = "svg/CNlogo_horiz.svg";
    public static final String CNLOGO_VERTICAL = "svg/CNlogo_vert.svg";

    /**
     * Payment card icon paths: six brand images plus one for a card not matched to a brand.
     */
    public static final String VISA = "svg/visa.svg";
    public static final String AMEX = "svg/amex.svg";
    public static final String DISCOVER = "svg/discover.svg";
    public static final String JCB = "svg/jcb.svg";
    public static final String MASTERCARD = "svg/mastercard.svg";
    public static final String DINERS = "svg/diners.svg";
    public static final String UNKOWNCARD = "svg/unknowncard.svg";

    /**
     * Attribution logo path, kept apart from the card icons.
     */
    public static final String POWERED_BY = "svg/powered-by-logo.svg";

}
