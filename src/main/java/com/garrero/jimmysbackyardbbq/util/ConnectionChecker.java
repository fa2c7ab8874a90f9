package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;

public class ConnectionChecker {
    /**
     * @return true = has internet connection, false = no internet connection
     * Check if we have most basic level of internet connectivity
     * so we can attempt to make HTTP requests.
     */
    public static boolean hasInternet() {
        if (GarreRoApplication.getInstance() == null) {
            return false;
        }
        
        ConnectivityManager conMan = (ConnectivityManager) GarreRoApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan != null) {
            for (NetworkInfo ni : conMan.getAllNetworkInfo()) {
                if (ni.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
