/*
 * A callback with no arguments and no result, run by its owner.
 */
package com.garrero.jimmysbackyardbbq.util;

public interface SimpleCallback {

    public void call();
}
