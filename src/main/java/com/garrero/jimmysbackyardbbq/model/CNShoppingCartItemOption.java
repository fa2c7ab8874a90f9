/*
 * Pairs a chosen option value with the option it belongs to. Name, price and description come from
 * the value; category and whether the option is required come from the option. The active flag
 * starts true and changes only through setActive.
 */
package com.garrero.jimmysbackyardbbq.model;

/*
 * An option value chosen for an item in the shopping cart, together with the option it belongs to.
 *
 */
public class CNShoppingCartItemOption implements ICNOption {

    private CNMenuItemOptionValue value;
    private CNMenuItemOption option;
    private boolean active = true;

    public CNShoppingCartItemOption(CNMenuItemOptionValue value, CNMenuItemOption option) {
        this.value = value;
        this.option = option;
    }

    /**
     * Both id getters dereference their object, so both constructor arguments must be non-null
     * before these are called.
     */
    public String getParentOptionID() {
        return this.option.getId();
    }

    public String getOptionValueID() {
        return this.value.getId();
    }

    public CNMenuItemOptionValue getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.value.getDescription();
    }

    @Override
    public String getCategory() {
        return this.option.getCategory();
    }

    @Override
    public String getName() {
        return this.value.getName();
    }

    @Override
    public double getPrice() {
        return this.value.getPrice();
    }

    @Override
    public boolean isRequired() {
        // Required when the option demands at least one pick: minQty 1 gives true, minQty 0 gives
        // false.
        return (this.option.getMinQty() > 0);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }
}
