/*
 * Exposes one app-scoped permission name as a compile-time string constant.
 */
package com.garrero.jimmysbackyardbbq;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.garrero.jimmysbackyardbbq.permission.C2D_MESSAGE";
    }
}
