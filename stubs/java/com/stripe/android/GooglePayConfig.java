// Stand-in for the Stripe Android SDK's com.stripe.android.GooglePayConfig: builds the Google Pay
// tokenization specification that names Stripe as the payment gateway.
package com.stripe.android;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayConfig {

    private static final String API_VERSION = "2019-05-16";

    private final String publishableKey;

    public GooglePayConfig() {
        // the real one reads the key from Stripe's PaymentConfiguration, which the app never sets up
        publishableKey = "";
    }

    public JSONObject getTokenizationSpecification() throws JSONException {
        return new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", "stripe")
                        .put("stripe:version", API_VERSION)
                        .put("stripe:publishableKey", publishableKey));
    }
}
