// Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException (Google sign-in,
// which cannot be had here).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

    public GoogleAuthException() {
        super();
    }

    public GoogleAuthException(String message) {
        super(message);
    }
}
