/*
 * Past-order item size that exposes its chosen modifiers through ICNOption in two forms.
 * getCategorizedOptions groups them per option and getAllOptions gives one flat list. Before
 * returning, both methods write each option's category onto its selection objects, so the
 * selections are changed in place and keep that category afterwards. Both methods need options,
 * and every option's selection array, to be non-null. For example, options [A:(a,b), B:(c)] give
 * {"0":[a,b], "1":[c]} and [a,b,c].
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CNPastOrderItemSize implements ICNSize
{
    @SerializedName( "name" )
    private String name;

    @SerializedName( "price" )
    private double price;

    @SerializedName( "options" )
    private CNPastOrderItemSizeOption [] options;

    public String getName(){
        return this.name;
    }

    public double getPrice(){
        return this.price;
    }

    public CNPastOrderItemSizeOption[] getOptions(){ return this.options;}

    public HashMap<String, ArrayList<ICNOption>> getCategorizedOptions()
    {
        // The map's keys are option positions as text, not category names. Because it is a
        // HashMap, walking it does not follow the key order.
        HashMap<String, ArrayList<ICNOption>> categorizedOptions = new HashMap<String, ArrayList<ICNOption>>();
        int i = 0;
        for( CNPastOrderItemSizeOption option : this.options )
        {
            ArrayList<ICNOption> modifiers = new ArrayList<ICNOption>();
            for( CNPastOrderItemSizeOptionSelection selection : option.getSelection() )
            {
                // each selection carries its option's category
                selection.setCategory(option.getCategory());
                
                modifiers.add( selection );
            }
            // Using the position as the key keeps options apart even when two of them share a
            // category name.
            categorizedOptions.put( Integer.valueOf( i ).toString(), modifiers );
            i++;
        }
        return categorizedOptions;
    }

    public ICNOption [] getAllOptions()
    {
        ArrayList<ICNOption> modifiers = new ArrayList<ICNOption>( );
        for ( CNPastOrderItemSizeOption option : this.options )
        {
            for( CNPastOrderItemSizeOptionSelection selection : option.getSelection() )
            {
                // each selection carries its option's category
                selection.setCategory(option.getCategory());
                modifiers.add( selection );

            }
        }

        // The flat array keeps option order first, then the order of the selections within each
        // option.
        return modifiers.toArray( new ICNOption[modifiers.size()] );
    }
}
