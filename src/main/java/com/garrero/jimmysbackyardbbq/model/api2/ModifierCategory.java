/*
 * Holds a modifier category's id, name, modifier list and quantity bounds.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class ModifierCategory {
    /**
     * Both quantity bounds are strings, so they must be parsed before any numeric comparison.
     */
    private String max_qty;
    private String min_qty;
    private String[] modifiers;
    private String id;
    private String name;
    
    public String getMax_qty() {
        return max_qty;
    }
    public String getMin_qty() {
        return min_qty;
    }
    public String[] getModifiers() {
        return modifiers;
    }
    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
