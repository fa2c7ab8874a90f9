package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

/**
 * <em>Model</em>: an object representation for mapping the JSON returned
 * for a delivery area to a Java POJO.
 */
public class CNDeliveryArea {

    /**
    * The id of this delivery area
    */                @SerializedName("id")
    private String id;

    /**
     * Id to identify this delivery for managed delivery
     */                @SerializedName("managed_delivery_id")
    private String managedDeliveryID;

    /**
     * Whether tips are allowed for this delivery area
     */                @SerializedName("allows_tip")
    private Boolean allowsTips;

    public String getManagedDeliveryID() {
        return managedDeliveryID;
    }

    public void setManagedDeliveryID(String managedDeliveryID) {
        this.managedDeliveryID = managedDeliveryID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getAllowsTips() {
        return allowsTips;
    }

    public void setAllowsTips(Boolean allowsTips) {
        this.allowsTips = allowsTips;
    }
}
