/*
 * States of a drawer, including the two in-between animating states.
 */
package com.garrero.jimmysbackyardbbq.util;

public enum DrawerState {
    OPEN, OPENING, CLOSED, CLOSING
}
