/*
 * Holds an order's money totals and its discount, coupon and credit lines from cart validation.
 * Gson can fill it through the serialized names, or parseJson can fill it by hand. parseJson sets
 * the numeric fields and keeps the raw total strings. It then turns each discount and credit entry
 * into a validation item, and sets the tip last, which also fills the formatted tip string. The
 * query methods read that shared state: coupon and discount lookups scan items by type tag, and
 * the fee methods combine the delivery flag, delivery fee, misc fee and sales tax into display
 * rows.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNShoppingCartTotals {
    /**
     * Type tags that parseJson writes and the coupon and discount lookups match. A promo code gets
     * COUPON; any other discount, and every credit, gets DISCOUNT.
     */
    private static final String DISCOUNT = "discount";
    private static final String COUPON = "coupon";
    //values
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("pre_discount")
    private double preDiscountSubTotal;
    @SerializedName("delivery_fee")
    private double deliveryFee;
    @SerializedName("sales_tax")
    private double salesTax;
    @SerializedName("sub_total")
    private double subTotal;
    @SerializedName("total")
    private double total;
    @SerializedName("tip")
    private double additionalTip;
    @SerializedName("misc_fee")
    private CNShoppingCartServiceFee miscFee;
    @SerializedName("delivery_fee_items")
    private double deliveryFeeItems;
    @SerializedName("cart_items")
    private CNShoppingCartValidationItem[] items;
    @SerializedName("delivery")
    private boolean delivery;

    //convenience string values
    private String actualCharge;
    /**
     * Tip formatted with the mp_price_clean resource pattern in Locale.US; it is set only through
     * setAdditionalTip.
     */
    private String tipString;
    /**
     * Text of the total key. It is set even when total_due supplied the charge, so it can differ
     * from actualCharge.
     */
    private String validatedTotal;

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns true at the first item tagged COUPON. A null items array, as before any parse, gives
     * false.
     */
    public boolean hasCoupon() {
        if (items != null) {
            for (CNShoppingCartValidationItem item : items) {
                if (item.getType().equals(COUPON)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first COUPON item in array order, or null when there is none or items is null.
     */
    public CNShoppingCartValidationItem getCoupon() {
        if (items != null) {
            for (CNShoppingCartValidationItem item : items) {
                if (item.getType().equals(COUPON)) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public CNShoppingCartServiceFee getMiscFee() {
        return miscFee;
    }

    public void setMiscFee(CNShoppingCartServiceFee miscFee) {
        this.miscFee = miscFee;
    }

    public CNShoppingCartValidationItem[] getItems() {
        return items;
    }

    public void setItems(CNShoppingCartValidationItem[] items) {
        this.items = items;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getPreDiscountSubTotal() {
        return preDiscountSubTotal;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    public void setDeliveryFee(double deliveryFee) {
        this.deliveryFee = deliveryFee;
    }

    public double getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(double salesTax) {
        this.salesTax = salesTax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * Taxes and fees are what is left of the total after removing the tip and subtotal; for total
     * 25.00, tip 3.00 and subtotal 20.00 it returns 2.00.
     */
    public double getTaxesAndFees() {
        return total - additionalTip - subTotal;
    }

    public double getAdditionalTip() {
        return additionalTip;
    }

    /**
     * Also refreshes tipString, so the formatted tip tracks every value set here.
     */
    public void setAdditionalTip(double additionalTip) {
        this.additionalTip = additionalTip;
        setAdditionalTipString(String.format(Locale.US, ResourceUtil.getString(R.string.mp_price_clean),
                additionalTip));
    }

    /**
     * Counts a positive delivery fee without checking the delivery flag that getFees uses.
     */
    public boolean hasFees() {
        return (salesTax > 0.0 || deliveryFee > 0.0 || hasMiscFee());
    }

    /**
     * A misc fee of zero or less counts as absent, the same test getFees applies.
     */
    public boolean hasMiscFee() {
        if (miscFee == null) {
            return false;
        }
        return (miscFee.getValue() > 0);
    }

    /**
     * Builds at most two rows, each with an empty description. The first row is the delivery fee
     * for a delivery with a positive fee, or otherwise a positive misc fee. The second is sales
     * tax, when positive. For a pickup with misc fee 1.50 and tax 0.80 the list is the misc fee
     * row, then the sales tax row.
     */
    public ArrayList<CNShoppingCartValidationFee> getFees() {
        ArrayList<CNShoppingCartValidationFee> fees = new ArrayList<CNShoppingCartValidationFee>();
        // Because of the else branch, a misc fee is left out whenever a delivery fee row is added.
        if (delivery && deliveryFee > 0.0) {
            fees.add(new CNShoppingCartValidationFee(ResourceUtil.getString(R.string.mc_delivery_fee),
                    deliveryFee, ""));
        } else {
            if (miscFee != null && miscFee.getValue() > 0) {
                fees.add(new CNShoppingCartValidationFee(miscFee.getName(), miscFee.getValue(), ""));
            }
        }

        if (salesTax > 0.0) {
            fees.add(new CNShoppingCartValidationFee(ResourceUtil.getString(R.string.mc_sales_tax),
                    salesTax, ""));
        }
        return fees;
    }

    public boolean hasDiscounts() {
        if (items != null) {
            for (CNShoppingCartValidationItem item : items) {
                if (item.getType().equals(DISCOUNT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects every DISCOUNT item in array order, including converted credits, and excludes
     * COUPON items. The list is empty, not null, when items is null.
     */
    public ArrayList<CNShoppingCartValidationItem> getDiscounts() {
        ArrayList<CNShoppingCartValidationItem> discounts = new ArrayList<CNShoppingCartValidationItem>();
        if (items != null) {
            for (CNShoppingCartValidationItem item : items) {
                if (item.getType().equals(DISCOUNT)) {
                    discounts.add(item);
                }
            }
        }
        return discounts;
    }

    /**
     * subtotal and tip are read with getDouble, so a missing key throws JSONException. A missing
     * subtotal fails before anything changes. A missing tip fails after every other field has
     * already been updated.
     */
    public void parseJson(JSONObject dataJson) throws JSONException {
        this.setSubTotal(dataJson.getDouble("subtotal"));
        // total_due wins over total for the charged amount. If neither key exists, total and
        // actualCharge keep their earlier values.
        if (dataJson.has("total_due")) {
            actualCharge = dataJson.getString("total_due");
            this.setTotal(dataJson.getDouble("total_due"));
        } else if (dataJson.has("total")) {
            actualCharge = dataJson.getString("total");
            this.setTotal(dataJson.getDouble("total"));
        }

        // The validated total always comes from total, whichever key set the charge.
        if (dataJson.has("total")) {
            setValidatedTotal(dataJson.getString("total"));
        }

        // tax_amt takes precedence over sales_tax when both are present.
        if (dataJson.has("tax_amt")) {
            this.setSalesTax(dataJson.getDouble("tax_amt"));
        } else if (dataJson.has("sales_tax")) {
            this.setSalesTax(dataJson.getDouble("sales_tax"));
        }

        // A JSON null misc_fee is skipped and leaves any earlier misc fee in place. An object must
        // carry both amount and label.
        if (dataJson.has("misc_fee")
                && dataJson.get("misc_fee") != JSONObject.NULL) {
            JSONObject miscFeeJson = dataJson.getJSONObject("misc_fee");
            this.setMiscFee(new CNShoppingCartServiceFee(miscFeeJson.getDouble("amount"),
                    miscFeeJson.getString("label")));
        }

        // Only ever switches delivery on; any other fulfill method leaves the flag as it was.
        if (dataJson.has("fulfill_method")) {
            if (dataJson.getString("fulfill_method").compareTo("delivery") == 0) {
                delivery = true;
            }
        }

        // An explicit null fee becomes 0, while a missing key keeps the old fee.
        if (dataJson.has("delivery_fee")) {
            this.setDeliveryFee(dataJson.get("delivery_fee") == JSONObject.NULL ? 0
                    : dataJson.getDouble("delivery_fee"));
        }

        if (dataJson.has("id")) {
            this.setOrderId(dataJson.getString("id"));
        }

        // Discounts and credits gather here and replace items entirely at the end, so no earlier
        // item survives a parse.
        ArrayList<CNShoppingCartValidationItem> tmp_items = new ArrayList<CNShoppingCartValidationItem>();

        if (dataJson.has("discounts")) {
            JSONArray discounts = dataJson.getJSONArray("discounts");
            for (int i = 0; i < discounts.length(); i++) {
                JSONObject discountJson = discounts.getJSONObject(i);
                CNShoppingCartValidationItem item = new CNShoppingCartValidationItem();
                // The description goes on the serving size and the name on the item. Each discount
                // has quantity 1, with its amount used as both price and total.
                item.getServing_size().setName(discountJson.getString("description"));
                item.getServing_size().setPrice(
                        discountJson.getDouble("amount"));
                item.getServing_size().setIs_taxable(discountJson.getBoolean("taxed"));
                item.setId(discountJson.getString("id"));

                // Only type promo_code becomes a coupon; every other type is treated as a plain
                // discount.
                if ("promo_code".equals(discountJson.getString("type"))) {
                    item.setType(COUPON);
                } else {
                    item.setType(DISCOUNT);
                }

                item.setTotal(discountJson.getDouble("amount"));
                item.setQuantity(1);
                item.setName(discountJson.getString("name"));
                tmp_items.add(item);
            }
        }

        // Every credit becomes a non-taxable DISCOUNT item named Discount, whatever the server
        // sends.
        if (dataJson.has("credits")) {
            JSONArray discounts = dataJson.getJSONArray("credits");
            for (int i = 0; i < discounts.length(); i++) {
                JSONObject discountJson = discounts.getJSONObject(i);
                CNShoppingCartValidationItem item = new CNShoppingCartValidationItem();
                item.getServing_size().setName(discountJson.getString("description"));
                item.getServing_size().setPrice(
                        discountJson.getDouble("amount"));
                item.getServing_size().setIs_taxable(false);
                item.setId(discountJson.getString("id"));
                item.setType(DISCOUNT);
                item.setTotal(discountJson.getDouble("amount"));
                item.setQuantity(1);
                item.setName("Discount");
                tmp_items.add(item);
            }
        }

        // An empty array rather than null, so after a parse callers never see null items.
        if (tmp_items.size() > 0) {
            items = tmp_items.toArray(new CNShoppingCartValidationItem[tmp_items.size()]);
        } else {
            items = new CNShoppingCartValidationItem[]{};
        }
        // Set last and through the setter, so tipString is formatted as well.
        this.setAdditionalTip(dataJson.getDouble("tip"));
    }

    private void setValidatedTotal(String validatedTotal) {
        this.validatedTotal = validatedTotal;
    }

    public String getValidatedTotal() {
        return validatedTotal;
    }

    public void setAdditionalTipString(String tipString) {
        this.tipString = tipString;
    }

    /**
     * Display row of name, amount and description built by getFees. As a non-static inner class,
     * each instance is tied to a totals object.
     */
    public class CNShoppingCartValidationFee {
        private String name;
        private double price;
        private String desc;

        public CNShoppingCartValidationFee(String new_name, double new_price,
                                           String new_desc) {
            name = new_name;
            price = new_price;
            desc = new_desc;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public String getDescription() {
            return desc;
        }
    }

    /**
     * Raw string parseJson read from total_due, or from total when total_due was absent. It is
     * null before any parse or when neither key exists.
     */
    public String getValidatedTotalActualCharge() {
        return actualCharge;
    }
}
