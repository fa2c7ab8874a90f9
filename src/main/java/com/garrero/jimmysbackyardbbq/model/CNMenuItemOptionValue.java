/*
 * Holds one selectable modifier within an option group. It copies the tax flag, default flag,
 * price, name and description from a Modifier, and takes its quantity bounds from the enclosing
 * group. Gson serializes it under snake_case keys. The display order is stored as text, set by
 * setOrder after construction and parsed to an int on read.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.Modifier;
import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.google.gson.annotations.SerializedName;

public class CNMenuItemOptionValue
{
    @SerializedName( "is_taxable" )
    private boolean isTaxable;
    
    /**
     * This field has no SerializedName, so Gson writes it under its Java field name, isDefault.
     */
    private boolean isDefault;

    @SerializedName( "price" )
    private double price;

    @SerializedName( "name" )
    private String name;

    @SerializedName( "description" )
    private String description;

    @SerializedName( "max_qty" )
    private int maxQty;

    @SerializedName( "min_qty" )
    private int minQty;

    /**
     * Stays null until setOrder is called; CNMenuItemOption sets it right after constructing each
     * value.
     */
    @SerializedName( "display_order" )
    private String displayOrder;

    @SerializedName( "id" )
    private String id;

    public CNMenuItemOptionValue( Modifier modifier, int minQty, int maxQty )
    {
        this.isDefault = false;
        this.id = modifier.getId();
        this.isTaxable = modifier.isIs_taxable();
        this.isDefault = modifier.isIs_default();
        this.price = modifier.getPrice();
        // These are the group's bounds, not per-modifier limits, so all values built for one group
        // carry the same pair.
        this.maxQty = maxQty;
        this.minQty = minQty;
        this.description = modifier.getDescription();
        this.name = modifier.getName();
    }

    public boolean isDefault()
    {
        return this.isDefault;
    }

    public String getDescription()
    {
        return this.description;
    }

    public boolean getIsTaxable()
    {
        return this.isTaxable;
    }
    
    public double getPrice()
    {
        return this.price;
    }
    
    public int getMaxQty()
    {
        return this.maxQty;
    }
    
    public int getMinQty()
    {
        return this.minQty;   
    }

    public String getId()
    {
        return this.id;
    }
    
    public String getName()
    {
        return this.name;
    }

    public int getDisplayOrder()
    {
        // Parses the text stored by setOrder, so values built by CNMenuItemOption return their
        // zero-based position.
        return CNMath.toInt( this.displayOrder );
    }

    public void setOrder( String order )
    {
        this.displayOrder = order;
    }
}
