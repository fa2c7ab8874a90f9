package com.garrero.jimmysbackyardbbq.model;

/*
 * The serving size chosen for an item in the shopping cart.
 *
 */
public class CNShoppingCartItemSize implements ICNSize {

    private double price;
    private String name;
    // the serving size's own id instance: callers compare it with ==
    private String id;

    public CNShoppingCartItemSize(CNMenuItemServingSize size) {
        this(size.getPrice(), size.getDescription(), size.getId());
    }

    public CNShoppingCartItemSize(double price, String name, String id) {
        this.price = price;
        this.name = name;
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public double getPrice() {
        return this.price;
    }

    public String getId() {
        return this.id;
    }
}
