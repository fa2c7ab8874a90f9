/*
 * Represents an item from a past order, as mapped from JSON, and exposes it through ICNItem.
 * Options come from the first serving size only. Empty results replace a missing size, and no
 * options are ever reported as not required.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class CNPastOrderItem implements ICNItem {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("notes")
    private String notes;

    @SerializedName("id")
    private String id;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("serving_sizes")
    private CNPastOrderItemSize [] servingSizes;

    public String getName() {
        return this.name;
    }

    public String getNotes(){
        return this.notes;
    }

    public String getDescription(){
        return this.description;
    }

    public String getId(){
        return this.id;
    }

    public int getQuantity(){
        return this.quantity;
    }

    public CNPastOrderItemSize[] getServingSizes(){ return this.servingSizes;}

    public CNPastOrderItemSize getSize() {
        // Only the first serving size counts. An empty array gives null, and a null array (no
        // "serving_sizes" in the JSON) throws here.
        return (this.servingSizes.length > 0) ? this.getServingSizes()[0] : null;
    }

    public ICNOption[] getOptions() {
        // Falls back to an empty array when there is no first size.
        return (this.getSize() != null) ? this.getSize().getAllOptions() : new ICNOption[0];
    }

    @Override
    public HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions() {
        // Past items report all their options through the required set, so this map is always
        // empty.
        return new HashMap<>();
    }

    public HashMap<String, ArrayList<ICNOption>> getRequiredOptions() {
        return (this.getSize() != null) ? this.getSize().getCategorizedOptions() : new HashMap<String, ArrayList<ICNOption>>();
    }

    /**
     * Instructions are the same value as the notes.
     */
    public String getInstructions() {
        return this.notes;
    }

    public void setQuantity(int quantity){
        this.quantity = quantity;
    }

    public boolean needsToShowSize(){
        return true;
    }
}
