/*
 * Obtains a Google Cloud Messaging registration id and caches it in private SharedPreferences
 * together with the app's versionCode. getGCMRegistrationKey first checks Play services, then
 * reuses the cached id unless the stored version differs from the installed one, and otherwise
 * registers on an AsyncTask. Every id handed to the ApplyRegId listener is first written back with
 * the current version, and a failed registration calls cancelRegistration instead.
 */
package com.garrero.jimmysbackyardbbq.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMHandler {

    /**
     * Preference keys for the cached id and the versionCode it was stored under; a version
     * mismatch makes the cached id count as absent.
     */
    private static final String PROPERTY_REG_ID = "GARRERO_GCM_REG_ID";
    private static final String PROPERTY_APP_VERSION = "GARRERO_APP_VERSION";

    protected static final String SENDER_ID = "712158363893";

    public static void getGCMRegistrationKey(final ApplyRegId listener) {
        // When the Play services check fails, the method returns without calling the listener at
        // all.
        if (GPServices.checkGPServices()) {
            GoogleCloudMessaging gcmClientManager = GoogleCloudMessaging.getInstance(GarreRoApplication.getInstance()
                .getApplicationContext());
            String registrationKey = getRegistrationId();
            // An empty id means either nothing cached or one stored under another app version, so
            // a fresh registration is needed.
            if (registrationKey.isEmpty()) {
                registerInBackground(gcmClientManager, listener);
            } else {
                storeRegistrantionId(registrationKey,
                    GarreRoApplication.getInstance().getApplicationContext());
                // On this path the listener runs synchronously on the caller's thread; on the
                // registration path it runs later from onPostExecute on the main thread.
                listener.onRegIdObtained(registrationKey);
            }
        }
    }

    /**
     * Writes the id and the current versionCode through one editor so they stay paired; commit
     * writes synchronously before returning.
     */
    static void storeRegistrantionId(String regId, Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    private static void registerInBackground(final GoogleCloudMessaging gcm, final ApplyRegId listener) {

        // register blocks on network I/O, so it runs in doInBackground; the AsyncTask has to be
        // created and executed from the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return gcm.register(SENDER_ID);
                } catch (IOException ex) {
                    // no id: the listener is told on the main thread
                }
                // The empty string serves as the failure marker, the same empty value
                // getRegistrationId uses for "no id".
                return "";
            }

            @Override
            protected void onPostExecute(String registrationId) {
                if (!registrationId.isEmpty()) {
                    storeRegistrantionId(registrationId, GarreRoApplication.getInstance()
                        .getApplicationContext());
                    listener.onRegIdObtained(registrationId);
                } else {
                    listener.cancelRegistration();
                }
            }
        };
        task.execute();
    }

    private static String getRegistrationId() {
        final SharedPreferences preferences = getGCMPreferences(GarreRoApplication.getInstance()
            .getApplicationContext());
        String registrationId = preferences.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // Defaulting to Integer.MIN_VALUE makes an id stored without a version read as stale,
        // since a versionCode is positive.
        int registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(GarreRoApplication.getInstance()
            .getApplicationContext());
        if (registeredVersion != currentVersion) {
            Log.i("GCM setup", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads the installed versionCode of this app's own package; that lookup is expected to
     * succeed, so the checked exception becomes a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        // Preferences file named after this class, opened in private mode so only this app can
        // read it.
        return context.getSharedPreferences(GCMHandler.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * For each call that passes the services check, exactly one of these two methods runs.
     */
    public interface ApplyRegId {

        public void onRegIdObtained(String registrationKey);

        public void cancelRegistration();
    }

}
