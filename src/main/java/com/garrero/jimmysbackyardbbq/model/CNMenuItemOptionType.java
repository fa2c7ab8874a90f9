/*
 * Selection modes for an option group; CNMenuItemOption chooses SINGLE_SELECTION only when its
 * maximum quantity is 1.
 */
package com.garrero.jimmysbackyardbbq.model;

public enum CNMenuItemOptionType
{
    SINGLE_SELECTION,
    MULTI_SELECTION
}
