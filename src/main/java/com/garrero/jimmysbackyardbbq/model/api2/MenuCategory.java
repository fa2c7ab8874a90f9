/*
 * Holds one menu category's id, name and array of items, readable through getters only.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class MenuCategory {
    private String id;
    private String name;
    private MenuItem[] items;
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public MenuItem[] getItems() {
        return items;
    }
}
