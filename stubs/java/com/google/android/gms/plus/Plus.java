// Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+ sign-in, which cannot be had
// here): no Google account is signed in, so there is no account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return null;
        }
    };

    private Plus() {
    }
}
