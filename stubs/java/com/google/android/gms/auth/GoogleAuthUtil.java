// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil (Google sign-in).
// There is no Google account service here, so every token request fails with a GoogleAuthException.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("Google sign-in is not available here");
    }
}
