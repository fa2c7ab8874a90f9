package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

/*
 * A modifier that was chosen for an item of a past order.
 *
 */
public class CNPastOrderItemSizeOptionSelection implements ICNOption {

    @SerializedName( "name" )
    private String name;

    @SerializedName( "price" )
    private double price;

    private String category;

    private boolean active = true;

    public void setCategory( String category ) {
        this.category = category;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    // a past order lists its modifiers as the required options of the item (CNPastOrderItem)
    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public void setActive( boolean active ) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }
}
