// Stand-in for Google Play services' com.google.android.gms.wallet.IsReadyToPayRequest (Google Pay):
// keeps the payment methods it was built with.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public final class IsReadyToPayRequest {

    private final List<Integer> allowedPaymentMethods = new ArrayList<Integer>();

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            allowedPaymentMethods.add(paymentMethod);
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
