/*
 * Order fulfilment kinds, each holding the lowercase token that API2 JSON uses for it, returned by
 * api2JSONToken.
 */
package com.garrero.jimmysbackyardbbq.model;

public enum CNOrderType
{
    DELIVERY( "delivery" ),
    PICK_UP( "pickup" );

    private String api2Name;

    CNOrderType( String api2Name )
    {
        this.api2Name = api2Name;
    }

    public String api2JSONToken()
    {
        return this.api2Name;
    }
}
