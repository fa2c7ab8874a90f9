/*
 * Read-only record of a past order, filled by Gson from snake_case JSON keys. It nests the
 * customer, the payment breakdown, the delivery and location addresses and the ordered items, next
 * to status, timing and handling flags. Keys absent from the JSON leave object and array fields
 * null and numeric and boolean fields at zero or false. Getters return the stored references
 * directly, so a caller that changes a returned array changes this order's data.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrder
{
    @SerializedName( "adjusted_notes" )
    private String adjustedNotes;

    @SerializedName( "cancelled_reason" )
    private String cancelledReason;

    @SerializedName( "adjusted_time" )
    private String adjustedTime;

    @SerializedName( "is_delivery" )
    private boolean isDelivery;

    /**
     * Both the delivery address and the location address use CNPastOrderAddress; the delivery
     * address comes together with the isDelivery flag.
     */
    @SerializedName( "delivery_address" )
    private CNPastOrderAddress deliveryAddress;

    /**
     * The order-level key is "sub_total", whereas CNPastOrderPayment reads its own subtotal from
     * "subtotal" with no underscore.
     */
    @SerializedName( "sub_total" )
    private float subTotal;
    
    @SerializedName("ordered_at_date_time")
    private String orderedAtDateTime;
    
    @SerializedName("ordered_at_date_time_day")
    private String orderedAtDateTimeDay;
     
    @SerializedName("ordered_at_time")
    private String orderedAtTime;

    @SerializedName( "items" )
    private CNPastOrderItem [] items;

    @SerializedName( "location_address" )
    private CNPastOrderAddress locationAddress;

    @SerializedName( "is_adjusted" )
    private boolean isAdjusted;

    /**
     * Read as a JSON number into a long; the code does not interpret its unit or epoch.
     */
    @SerializedName( "ordered_time" )
    private long orderedTime;

    @SerializedName( "phone" )
    private String phone;
    
    @SerializedName( "is_grabbed" )
    private boolean isGrabbed;

    @SerializedName( "requested_delivery_time" )
    private long requestedDeliveryTime;

    /**
     * Holds one string per entry; it stays null when the JSON has no grabbed_by.
     */
    @SerializedName( "grabbed_by" )
    private String [] grabbedBy;

    @SerializedName( "is_advanced" )
    private boolean isAdvanced;

    @SerializedName( "payment" )
    private CNPastOrderPayment payment;

    @SerializedName( "faxes_sent" )
    private int faxesSent;

    /**
     * The JSON key "id" maps to orderId, which is an int, so IDs beyond the int range cannot be
     * read.
     */
    @SerializedName( "id" )
    private int orderId;

    @SerializedName( "customer" )
    private CNPastOrderCustomer customer;

    @SerializedName( "status" )
    private String status;

    @SerializedName( "source" )
    private String source;
    
    /**
     * The status is held both as text and as a numeric ID; only the text form has a getter.
     */
    @SerializedName( "status_id" )
    private int statusId;

    public String getAdjustedNotes()
    {
        return this.adjustedNotes;
    }

    public String getCancelledReason()
    {
        return this.cancelledReason;
    }

    public String getAdjustedTime()
    {
        return this.adjustedTime;
    }

    public String getSource()
    {
        return this.source;
    }

    public CNPastOrderAddress getDeliveryAddress()
    {
        return this.deliveryAddress;
    }

    public boolean isAdjusted()
    {
        return this.isAdjusted;
    }

    public int getOrderId()
    {
        return this.orderId;
    }

    public boolean isDelivery()
    {
        return this.isDelivery;
    }

    public long getOrderedTime()
    {
        return this.orderedTime;
    }
    
    public boolean isGrabbed()
    {
        return this.isGrabbed;
    }

    public String getStatus()
    {
        return this.status;
    }

    public long getRequestedDeliveryTime()
    {
        return this.requestedDeliveryTime;
    }

    public String [] getGrabbedBy()
    {
        return this.grabbedBy;
    }

    public CNPastOrderCustomer getCustomer()
    {
        return this.customer;
    }

    public CNPastOrderPayment getPayment()
    {
        return this.payment;
    }

    public CNPastOrderItem [] getItems()
    {
        // This returns the array Gson created, not a copy.
        return this.items;
    }

}
