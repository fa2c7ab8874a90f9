/*
 * Defines string key constants for configuration settings, plus two enums of country and currency
 * codes; nothing here reads or stores setting values.
 */
package com.garrero.jimmysbackyardbbq.config;

public class ConfigKeys {

    public static final String ADDRESS_MODE = "address_mode";
    public static final String DELIVERY_REDIRECT = "redirect_delivery";
    public static final String GOOGLE_PLUS = "activate_google_plus";
    public static final String ABOUT_REST = "activate_about_restaurant";

    public static final String NET_EMULATION = "emulate_garrero_api";
    public static final String KEEP_ALIVE_MINUTES = "keep_alive_minutes";
    public static final String SHOW_INSTRUCTIONS = "show_instructions";
    public static final String SHOW_TIP = "show_tip";
    public static final String BLUR_BG = "blur_background";
    public static final String SHUT_OFF_SSL = "shut_off_ssl";

    /**
     * Country uses the default Enum toString, so USA prints as "USA".
     */
    public static enum Country {
        USA, CAN;
    }

    /**
     * Each currency's text form is passed to the constructor and returned by toString; the present
     * values match the constant names, so USD.toString() yields "USD".
     */
    public enum Currency {
        USD ("USD"),
        CAD ("CAD");

        private final String name;
        Currency(String name) { this.name = name; }
        @Override
        public String toString() { return this.name; }
    }

}
