/*
 * Holds one menu item's fields, each read through a getter and none set by any method here. Price
 * is a double, while tax rate and size are kept as strings.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class MenuItem {
    private String id;
    private String name;
    private String description;
    private double price;
    /**
     * Modifier categories are listed as plain strings rather than ModifierCategory objects.
     */
    private String[] modifier_categories;
    private String tax_rate;
    private String size;
    /**
     * Read through isMeta; meta_item_details, the next field, carries the serving size group.
     */
    private boolean is_meta;
    private MetaItemDetails meta_item_details;
    
    public String[] getModifier_categories() {
        return modifier_categories;
    }
    
    public String getName() {
        return name;
    }
    
    public String getTax_rate() {
        return tax_rate;
    }
    
    public double getPrice() {
        return price;
    }
    
    public String getSize() {
        return size;
    }

    public boolean isMeta() {
        return is_meta;
    }

    public String getId() {
        return id;
    }
    
    public String getDescription() {
        return description;
    }

    public MetaItemDetails getMeta_item_details() {
        return meta_item_details;
    }
}
