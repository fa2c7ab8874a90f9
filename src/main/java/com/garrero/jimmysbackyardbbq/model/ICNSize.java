/*
 * Describes a size choice by its name and its price.
 */
package com.garrero.jimmysbackyardbbq.model;

public interface ICNSize {

    String getName();

    double getPrice();

}
