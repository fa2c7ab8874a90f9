/*
 * Pairs one category name with the selections made in it for a past order's item size;
 * CNPastOrderItemSize copies this category onto each selection.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderItemSizeOption {

    @SerializedName( "category" )
    private String category;

    @SerializedName( "selection" )
    private CNPastOrderItemSizeOptionSelection [] selection;

    public String getCategory(){ return this.category; }

    public CNPastOrderItemSizeOptionSelection [] getSelection(){ return this.selection; }
}
