/*
 * Reports whether Google Play services are usable on this device, checked against the application
 * singleton's context.
 */
package com.garrero.jimmysbackyardbbq.gcm;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GPServices {

    private static boolean hasGooglePlayServices() {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GarreRoApplication
            .getInstance().getApplicationContext());
        // Any result other than SUCCESS, such as missing, outdated or disabled services, counts as
        // unavailable.
        if (errorCode != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkGPServices() {
        if (hasGooglePlayServices()) {
            return true;
        }
        return false;
    }

}
