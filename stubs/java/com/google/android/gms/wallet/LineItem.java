// Stand-in for Google Play services' com.google.android.gms.wallet.LineItem (legacy Android Pay cart line):
// keeps the values it was built with.
package com.google.android.gms.wallet;

/**
 * Unlike the real LineItem, this stub has no getters, so nothing set through the builder can be
 * read back.
 */
public final class LineItem {

    private String description;
    private String quantity;
    private String unitPrice;
    private String totalPrice;
    private int role = Role.REGULAR;
    private String currencyCode;

    /**
     * Only REGULAR and TAX are defined here; the real Role also has SHIPPING.
     */
    public interface Role {
        int REGULAR = 0;
        int TAX = 1;
    }

    private LineItem() {
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {

        private Builder() {
        }

        public Builder setDescription(String description) {
            LineItem.this.description = description;
            return this;
        }

        public Builder setQuantity(String quantity) {
            LineItem.this.quantity = quantity;
            return this;
        }

        public Builder setUnitPrice(String unitPrice) {
            LineItem.this.unitPrice = unitPrice;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            LineItem.this.totalPrice = totalPrice;
            return this;
        }

        public Builder setRole(int role) {
            LineItem.this.role = role;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            LineItem.this.currencyCode = currencyCode;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
