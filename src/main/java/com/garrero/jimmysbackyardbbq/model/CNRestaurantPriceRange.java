/*
 * Price band with a name, a description and lower and upper limits, filled by Gson and passed
 * between Android components as a Parcelable.
 */
package com.garrero.jimmysbackyardbbq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CNRestaurantPriceRange implements Parcelable {

    @SerializedName("description")
    private String description = "";
    @SerializedName("upper_limit")
    private double upperLimit;
    @SerializedName("lower_limit")
    private double lowerLimit;
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name = "";

    public CNRestaurantPriceRange() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (description, name, id, upper, lower), so
     * both methods must change together or fields would pick up each other's values.
     */
    public CNRestaurantPriceRange(Parcel inParcel) {
        description = inParcel.readString();
        name = inParcel.readString();
        id = inParcel.readInt();
        upperLimit = inParcel.readDouble();
        lowerLimit = inParcel.readDouble();
    }

    public String getDescription() {
        return description;
    }

    public double getUpperLimit() {
        return upperLimit;
    }

    public double getLowerLimit() {
        return lowerLimit;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Android uses CREATOR to rebuild single instances and typed arrays when unparcelling.
     */
    public static final Creator<CNRestaurantPriceRange> CREATOR = new Creator<CNRestaurantPriceRange>() {
        @Override
        public CNRestaurantPriceRange createFromParcel(Parcel inParcel) {
            return new CNRestaurantPriceRange(inParcel);
        }

        @Override
        public CNRestaurantPriceRange[] newArray(int size) {
            return new CNRestaurantPriceRange[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are ignored, and all five fields are written the same way on every call.
     */
    @Override
    public void writeToParcel(Parcel outParcel, int flags) {
        outParcel.writeString(description);
        outParcel.writeString(name);
        outParcel.writeInt(id);
        outParcel.writeDouble(upperLimit);
        outParcel.writeDouble(lowerLimit);
    }

}
