/*
 * Turns one modifier category, plus a lookup of modifiers by ID, into an option group that Gson
 * can serialize. The constructor reads the group's minimum and maximum counts from the category's
 * text, with a fallback for each. It picks single or multi selection from the maximum. It then
 * builds one value per modifier ID in category order, and each value receives the group's bounds
 * and its position as display order. The values array is created first because the maximum's
 * fallback reads its length.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.Modifier;
import com.garrero.jimmysbackyardbbq.model.api2.ModifierCategory;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CNMenuItemOption
{
    /**
     * The constructor always replaces this default: it chooses the type from maxQty.
     */
    @SerializedName( "type" )
    private CNMenuItemOptionType type = CNMenuItemOptionType.SINGLE_SELECTION;
    
    @SerializedName( "values" )
    private CNMenuItemOptionValue[] values;
    
    /**
     * Group-level bounds go out as max_option_qty and min_option_qty, while each value repeats the
     * same numbers under max_qty and min_qty.
     */
    @SerializedName( "max_option_qty" )
    private int maxQty;
    
    @SerializedName( "min_option_qty" )
    private int minQty;

    @SerializedName( "category" )
    private String category;
    
    @SerializedName( "id" )
    private String id;
    
    public CNMenuItemOption( ModifierCategory cat, HashMap<String, Modifier> subModifiers )
    {
        // Allocating the array before parsing is required, because the fallback below reads
        // values.length; doing this later would leave the array null there.
        values = new CNMenuItemOptionValue[cat.getModifiers().length];
        
        //if no max quantity is set we will default it to the number of values
        try
        {
            // Integer.parseInt throws NumberFormatException for null as well as for non-numeric
            // text, so either one falls back. For example, a max of "abc" with 4 modifiers gives
            // maxQty 4.
            this.maxQty = Integer.parseInt( cat.getMax_qty() );
        }
        catch( NumberFormatException e )
        {
            this.maxQty = this.values.length;
        }
        
        // if no min is set default to zero
        try
        {
            this.minQty = Integer.parseInt( cat.getMin_qty() );
        }
        catch( NumberFormatException  e )
        {
            this.minQty = 0;
        }
        
        // single only if there is one max option quantity allowed else MULTI
        if ( this.maxQty == 1 )
        {
            this.type = CNMenuItemOptionType.SINGLE_SELECTION;
        }
        else
        { 
            this.type = CNMenuItemOptionType.MULTI_SELECTION;
        }
        
        this.category = cat.getName();
        
        int i = 0;
        
        for ( String modifierID : cat.getModifiers() )
        {
            // Every ID in the category must be a key in subModifiers, because the value
            // constructor reads fields from the Modifier it is given.
            this.values[i] = new CNMenuItemOptionValue( subModifiers.get( modifierID ), this.minQty, this.maxQty );
            // The display order is the zero-based position in the category as text ("0", "1", …),
            // which getDisplayOrder turns back into an int.
            this.values[i].setOrder( Integer.valueOf( i ).toString() );
            ++i;
        }
        
        this.id = cat.getId();
    }
    
    public CNMenuItemOptionValue[] getValues()
    {
        return this.values;
    }
    
    public String getCategory()
    {
        return this.category;
    }
    
    public CNMenuItemOptionType getType()
    {
        return this.type;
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
}
