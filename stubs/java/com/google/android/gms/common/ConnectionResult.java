// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the outcome of a connection
// attempt. Without Play services there is never a resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mStatusCode;
    private final String mMessage;

    public ConnectionResult(int statusCode, String message) {
        mStatusCode = statusCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mStatusCode;
    }

    public String getErrorMessage() {
        return mMessage;
    }

    public boolean hasResolution() {
        return false;
    }

    /**
     * Throws, where Play services does nothing without a resolution.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution without Google Play services");
    }
}
