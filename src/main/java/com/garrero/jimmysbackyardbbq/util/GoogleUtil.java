package com.garrero.jimmysbackyardbbq.util;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

/**
 * Google sign-in helpers.
 */
public class GoogleUtil {

    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login";

    /**
     * Requests an OAuth token for the account. Blocks, so call it off the
     * main thread.
     *
     * @param context
     * @param account the Google account name
     * @return the token
     * @throws GoogleAuthException (a UserRecoverableAuthException when the user must act)
     * @throws IOException
     */
    public static String getAuthToken(Context context, String account) throws GoogleAuthException, IOException {
        return GoogleAuthUtil.getToken(context, account, SCOPE);
    }
}
