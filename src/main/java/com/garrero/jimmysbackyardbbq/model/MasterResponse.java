/*
 * Top-level wrapper that Gson fills from a JSON payload, holding one nested GarreRoResponse.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class MasterResponse {

    /**
     * Gson matches this exact key, so the payload must use it whatever the field is named.
     */
    @SerializedName("GarreRoResponse")
    private GarreRoResponse garreRoResponse;

    public GarreRoResponse getGarreRoResponse() {
        return this.garreRoResponse;
    }

    public void setGarreRoResponse(GarreRoResponse garreRoResponse) {
        this.garreRoResponse = garreRoResponse;
    }
}
