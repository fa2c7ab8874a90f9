package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

/**
 * Describes the device and the installed app version, for analytics.
 */
public class DeviceUtil {

    /**
     * @return the manufacturer and model, e.g. "Samsung SM-G900F"
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * @return the version name of the app, or an empty string if unknown
     */
    public static String getVersionNumber() {
        Context context = GarreRoApplication.getAppContext();
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
