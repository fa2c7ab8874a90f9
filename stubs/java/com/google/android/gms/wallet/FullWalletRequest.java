// Stand-in for Google Play services' com.google.android.gms.wallet.FullWalletRequest (legacy Android Pay):
// keeps the values it was built with.
package com.google.android.gms.wallet;

/**
 * Has no getters or parcelling, unlike the real request, which has both.
 */
public final class FullWalletRequest {

    private String googleTransactionId;
    private Cart cart;

    private FullWalletRequest() {
    }

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setGoogleTransactionId(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
