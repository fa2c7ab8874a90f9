// Stand-in for Google Play services' com.google.android.gms.wallet.Cart (legacy Android Pay):
// keeps the values it was built with.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its values with no getters or parcelling, unlike the real Cart, which has both.
 */
public final class Cart {

    private String totalPrice;
    private String currencyCode;
    private final List<LineItem> lineItems = new ArrayList<LineItem>();

    private Cart() {
    }

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setTotalPrice(String totalPrice) {
            Cart.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            Cart.this.currencyCode = currencyCode;
            return this;
        }

        public Builder setLineItems(List<LineItem> lineItems) {
            Cart.this.lineItems.clear();
            Cart.this.lineItems.addAll(lineItems);
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
