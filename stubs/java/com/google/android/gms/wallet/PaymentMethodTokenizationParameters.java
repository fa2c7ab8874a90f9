// Stand-in for Google Play services' com.google.android.gms.wallet.PaymentMethodTokenizationParameters
// (legacy Android Pay): keeps the tokenization type and gateway parameters it was built with.
package com.google.android.gms.wallet;

import android.os.Bundle;

/**
 * No getters here, unlike the real class, which exposes the tokenization type and the parameters
 * Bundle.
 */
public final class PaymentMethodTokenizationParameters {

    private int paymentMethodTokenizationType;
    private final Bundle parameters = new Bundle();

    private PaymentMethodTokenizationParameters() {
    }

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setPaymentMethodTokenizationType(int tokenizationType) {
            paymentMethodTokenizationType = tokenizationType;
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.putString(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
