// Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException (Google sign-in,
// which cannot be had here): carries the Intent that would let the user fix the problem.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
