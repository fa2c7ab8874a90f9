package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class CNDeliveryRanges {

    /**
     *  A JSON array that represents the delivery range objects
     */
    @SerializedName("delivery_ranges")
    private CNDeliveryRange[] ranges;

    /**
     * Gets an array of delivery range objects
     * @return A CNDeliveryRange array
     */
    public CNDeliveryRange[] getDeliveryRanges() {
        return ranges;
    }
}
