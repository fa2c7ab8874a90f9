/*
 * Payment breakdown of a past order, read by Gson into floats: refund, delivery, pay, tax, total,
 * tip and subtotal. Each field keeps whatever value the JSON gives it; none of them is computed
 * here.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderPayment
{
    @SerializedName( "refund" )
    private float refund;

    @SerializedName( "delivery" )
    private float delivery;

    @SerializedName( "pay" )
    private float pay;

    @SerializedName( "tax" )
    private float tax;

    @SerializedName( "total" )
    private float total;

    @SerializedName( "tip" )
    private float tip;

    /**
     * The key here is "subtotal", while CNPastOrder reads its own sub_total separately, so the two
     * can hold different values.
     */
    @SerializedName( "subtotal" )
    private float subTotal;

    public float getRefund()
    {
        return this.refund;
    }

    public float getDelivery()
    {
        return this.delivery;
    }

    public float getPay()
    {
        return this.pay;
    }

    public float getTax()
    {
        return this.tax;
    }

    public float getTotal()
    {
        return this.total;
    }

    public float getTip()
    {
        return this.tip;
    }

    public float getSubTotal()
    {
        return this.subTotal;
    }
}
