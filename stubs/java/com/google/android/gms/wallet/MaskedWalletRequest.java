// Stand-in for Google Play services' com.google.android.gms.wallet.MaskedWalletRequest (legacy Android Pay):
// keeps the values it was built with.
package com.google.android.gms.wallet;

/**
 * Stores each value with no getters or parcelling, unlike the real request, which has both; the
 * stub Wallet never reads the request, so nothing set here changes what loadMaskedWallet hands
 * back.
 */
public final class MaskedWalletRequest {

    private String merchantName;
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private String currencyCode;
    private String estimatedTotalPrice;
    private Cart cart;
    private PaymentMethodTokenizationParameters paymentMethodTokenizationParameters;

    private MaskedWalletRequest() {
    }

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setMerchantName(String merchantName) {
            MaskedWalletRequest.this.merchantName = merchantName;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean phoneNumberRequired) {
            MaskedWalletRequest.this.phoneNumberRequired = phoneNumberRequired;
            return this;
        }

        public Builder setShippingAddressRequired(boolean shippingAddressRequired) {
            MaskedWalletRequest.this.shippingAddressRequired = shippingAddressRequired;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            MaskedWalletRequest.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String estimatedTotalPrice) {
            MaskedWalletRequest.this.estimatedTotalPrice = estimatedTotalPrice;
            return this;
        }

        public Builder setCart(Cart cart) {
            MaskedWalletRequest.this.cart = cart;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            MaskedWalletRequest.this.paymentMethodTokenizationParameters = parameters;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
