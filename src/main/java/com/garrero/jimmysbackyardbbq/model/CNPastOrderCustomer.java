/*
 * Read-only customer record attached to a past order, filled by Gson from snake_case keys.
 * primary_phone and primary_delivery_address are read as booleans, member_since as a long and id
 * as an int. A missing key leaves its field at the Java default: null, false or zero.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderCustomer
{
    @SerializedName( "username" )
    private String username;

    @SerializedName( "name" )
    private String name;

    /**
     * The JSON value must be a boolean, not a phone number, because the field type is boolean.
     */
    @SerializedName( "primary_phone" )
    private boolean primaryPhone;

    /**
     * Stored as a long without any conversion; the code gives it no unit.
     */
    @SerializedName( "member_since" )
    private long memberSince;

    @SerializedName( "primary_delivery_address" )
    private boolean primaryDeliveryAddress;

    @SerializedName( "email" )
    private String email;

    @SerializedName( "photo" )
    private String photo;

    @SerializedName( "id" )
    private int id;

    public String getUsername()
    {
        return this.username;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isPrimaryPhone()
    {
        return this.primaryPhone;
    }

    public long getMemberSince()
    {
        return this.memberSince;
    }

    public boolean isPrimaryDeliveryAddress()
    {
        return this.primaryDeliveryAddress;
    }

    public String getEmail()
    {
        return this.email;
    }

    public String getPhoto()
    {
        return this.photo;
    }

    public int getId()
    {
        return this.id;
    }
}
