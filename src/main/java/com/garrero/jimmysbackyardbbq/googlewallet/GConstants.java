/*
 * Shared constants for the merchant name and the payments environment setting.
 */
package com.garrero.jimmysbackyardbbq.googlewallet;

public class GConstants {

    public static final String MERCHANT_NAME = "GarreRo";

    // production environment
    public static final int PAYMENTS_ENVIRONMENT = 1;

}
