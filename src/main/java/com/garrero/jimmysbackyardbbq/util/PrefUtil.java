package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Values the app keeps in its private preferences.
 *
 */
public class PrefUtil {

    private static final String AUTH_TOKENS = "AuthTokens";

    // keeps the auth token of an account
    public static void setAuthToken(Context context, String account, String token) {
        SharedPreferences prefs = context.getSharedPreferences(AUTH_TOKENS, Context.MODE_PRIVATE);
        prefs.edit().putString(account, token).apply();
    }
}
