/*
 * Holds one modifier's id, name, description, price, and default and taxable flags, each read
 * through a getter.
 */
package com.garrero.jimmysbackyardbbq.model.api2;

public class Modifier {
    private boolean is_default;
    private String description;
    private double price;
    private boolean is_taxable;
    private String id;
    private String name;

    /**
     * Getter names keep the fields' is_ prefix, giving isIs_default and isIs_taxable.
     */
    public boolean isIs_default() {
        return is_default;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public boolean isIs_taxable() {
        return is_taxable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
