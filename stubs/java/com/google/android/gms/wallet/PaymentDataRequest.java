// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentDataRequest (Google Pay):
// keeps the request JSON it was made from.
package com.google.android.gms.wallet;

/**
 * No toJson, unlike Play services' class.
 */
public final class PaymentDataRequest {

    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String paymentDataRequestJson) {
        return new PaymentDataRequest(paymentDataRequestJson);
    }
}
