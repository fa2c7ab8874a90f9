/*
 * Street address of a restaurant, built either by Gson through the field annotations or from an
 * org.json object, with helpers that join its parts into display lines; most fields are inherited
 * from CNBaseAddress.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CNRestaurantAddress extends CNBaseAddress {

    @SerializedName("country")
    private String country;
    @SerializedName("country_alpha2")
    private String countryAlpha2;
    @SerializedName("id")
    private int id;

    public CNRestaurantAddress() {
    }

    /**
     * Every key is read with a throwing getter, so a missing or mistyped key aborts construction
     * with JSONException. The street_address1 and street_address2 keys fill the inherited
     * addressLine1 and addressLine2 fields.
     */
    public CNRestaurantAddress(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.city = json.getString("city");
        this.name = json.getString("name");
        this.zip = json.getString("zip");
        this.address_string = json.getString("address_string");
        this.country = json.getString("country");
        this.countryAlpha2 = json.getString("country_alpha2");
        this.addressLine1 = json.getString("street_address1");
        this.addressLine2 = json.getString("street_address2");
        this.formatted_address = json.getString("formatted_address");
        this.longitude = json.getDouble("longitude");
        this.latitude = json.getDouble("latitude");
        this.state = json.getString("state");
    }

    public int getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryAlpha2() {
        return countryAlpha2;
    }

    /**
     * The second line is appended after a comma only when it is non-null and non-empty, so "12
     * Main St" and "Suite 4" give "12 Main St, Suite 4".
     */
    public CharSequence getStreetAddress() {
        String streetAddress = this.getStreetAddress1();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(streetAddress);

        String streetAddress2 = this.getStreetAddress2();
        if (streetAddress2 != null && streetAddress2.length() != 0) {
            stringBuilder.append(", " + streetAddress2);
        }

        return stringBuilder.toString();
    }

    /**
     * The three parts are joined with single spaces and no comma.
     */
    public CharSequence getCityStateZip() {
        return this.getCity() + " " + this.getState() + " " + this.getZip();
    }
}
