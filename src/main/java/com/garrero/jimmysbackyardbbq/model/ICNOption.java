package com.garrero.jimmysbackyardbbq.model;

/*
 * Contains methods belonging to an item option.
 *
 */
public interface ICNOption {

    String getCategory();

    String getName();

    double getPrice();

    boolean isRequired();

    void setActive( boolean active );

    boolean isActive();

}
