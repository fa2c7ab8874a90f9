/*
 * Maps a priced cart line from the JSON keys id, name, type, total, quantity and serving_size.
 * serving_size goes into the nested ServingSize, which holds name, price and is_taxable. The
 * setters let code build such a line by hand.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

/*
 * A line of a validated cart (a discount or a coupon) as the server prices it.
 *
 */
public class CNShoppingCartValidationItem {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    /**
     * Defaults to "", so getType returns a string rather than null when the JSON has no "type"
     * key.
     */
    @SerializedName("type")
    private String type = "";
    @SerializedName("total")
    private double total;
    @SerializedName("quantity")
    private int quantity;
    @SerializedName("serving_size")
    private ServingSize serving_size = new ServingSize();

    public ServingSize getServing_size() {
        return serving_size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static class ServingSize {
        @SerializedName("name")
        private String name;
        @SerializedName("price")
        private double price;
        @SerializedName("is_taxable")
        private boolean is_taxable;

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setIs_taxable(boolean is_taxable) {
            this.is_taxable = is_taxable;
        }
    }
}
