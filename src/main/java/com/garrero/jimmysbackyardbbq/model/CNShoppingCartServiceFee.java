/*
 * Holds one service fee parsed from the JSON fields "amount" and "label", which getValue and
 * getName return as they are.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

/*
 * A miscellaneous service fee of a validated cart ("misc_fee").
 *
 */
public class CNShoppingCartServiceFee {

    @SerializedName("amount")
    private double amount;
    @SerializedName("label")
    private String label;

    public CNShoppingCartServiceFee(double amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    public double getValue() {
        return amount;
    }

    public String getName() {
        return label;
    }
}
