/*
 * Process-wide entry point. onCreate stores the application in a static field and loads the config
 * properties from the assets. Static getters then serve the app context, config values, a shared
 * image cache, the selected restaurant's country and currency, and a timer that decides when
 * restaurant data is stale. Anything that calls getAppContext or reads the config depends on
 * onCreate having run first; before that, instance is null and the config is empty.
 */
package com.garrero.jimmysbackyardbbq.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.garrero.jimmysbackyardbbq.util.ImageCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class GarreRoApplication extends Application {

    private static final String TAG = "GarreRo";
    private static final String CONFIG_FILE = "config.properties";
    /**
     * Minutes used by needsRefresh when the config has no keep-alive entry.
     */
    private static final String DEFAULT_KEEP_ALIVE_MINUTES = "30";

    // where GCMHandler keeps the device's registration id
    private static final String GCM_PREFERENCES = "GCMHandler";
    private static final String GCM_REG_ID = "GARRERO_GCM_REG_ID";

    private static GarreRoApplication instance;
    /**
     * Filled once by loadConfig. If the asset can't be read, the error is logged and the config
     * stays empty, so getConfigString returns its default and checkSetting returns false.
     */
    private static final Properties config = new Properties();
    private static final ImageCache imageCache = new ImageCache();

    // elapsed realtime of the last refresh of the restaurant data, -1 when there was none
    private static long lastRefreshTime = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the config loads, so getAppContext works for anything that runs from
        // here on.
        instance = this;
        loadConfig();
    }

    private void loadConfig() {
        InputStream in = null;
        try {
            in = getAssets().open(CONFIG_FILE);
            config.load(in);
        } catch (IOException e) {
            Log.e(TAG, "Could not read " + CONFIG_FILE, e);
        } finally {
            // in stays null when open fails, so only a stream that was actually opened is closed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }

    public static GarreRoApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static ImageCache getImageCache() {
        return imageCache;
    }

    public static Properties getConfig() {
        return config;
    }

    public static String getConfigString(String key, String defaultValue) {
        return config.getProperty(key, defaultValue);
    }

    public static boolean checkSetting(String key) {
        // Only the exact, case-sensitive text "true" counts; "TRUE", "yes" or a missing key all
        // give false.
        return "true".equals(config.getProperty(key));
    }

    public static boolean blurBackground() {
        return checkSetting(ConfigKeys.BLUR_BG);
    }

    // the app's texts, prices and times are US English
    public static Locale getLocale() {
        return Locale.US;
    }

    // the country of the selected restaurant; USA until one is selected
    public static ConfigKeys.Country getRestaurantCountry() {
        CNRestaurant restaurant = AppDataController.getInstance().getSelectedRestaurant();
        if (restaurant != null) {
            CNRestaurantAddress address = restaurant.getAddress();
            // A selected restaurant whose address country code is "ca" in any letter case maps to
            // CAN. A restaurant without an address, or with any other code, falls back to USA.
            if (address != null && "CA".equalsIgnoreCase(address.getCountryAlpha2())) {
                return ConfigKeys.Country.CAN;
            }
        }
        return ConfigKeys.Country.USA;
    }

    public static ConfigKeys.Currency getRestaurantCurrency() {
        // The currency follows the country alone: CAN gives CAD, and every other result gives USD.
        if (getRestaurantCountry() == ConfigKeys.Country.CAN) {
            return ConfigKeys.Currency.CAD;
        }
        return ConfigKeys.Currency.USD;
    }

    // true when the restaurant data was never loaded or is older than keep_alive_minutes
    public static boolean needsRefresh() {
        if (lastRefreshTime < 0) {
            return true;
        }
        // Converts minutes to milliseconds to match elapsedRealtime: the default "30" gives 30 ×
        // 60 × 1000 = 1,800,000 ms. trim allows spaces around the number; a non-numeric value
        // makes parseLong throw NumberFormatException.
        long keepAlive = Long.parseLong(getConfigString(ConfigKeys.KEEP_ALIVE_MINUTES, DEFAULT_KEEP_ALIVE_MINUTES).trim()) * 60L * 1000L;
        // elapsedRealtime counts from boot and ignores wall-clock changes, so resetting the device
        // clock does not make data look fresh or stale.
        return (SystemClock.elapsedRealtime() - lastRefreshTime) > keepAlive;
    }

    public static void resetRefreshTime() {
        // Callers mark a completed refresh here; until the first call, needsRefresh returns true.
        lastRefreshTime = SystemClock.elapsedRealtime();
    }

    // the GCM registration id GCMHandler stored, "" when there is none
    public String getGCMKey() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(GCM_PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(GCM_REG_ID, "");
    }

    public static void Log(String message) {
        // String.valueOf turns a null message into the text "null" instead of passing null to the
        // logger.
        Log.d(TAG, String.valueOf(message));
    }
}
