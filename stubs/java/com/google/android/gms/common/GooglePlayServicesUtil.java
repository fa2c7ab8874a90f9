// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the stand-ins here are
// always present, so Play services are reported available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
