// Stand-in for Google Play services' com.google.android.gms.common.api.BooleanResult: a Status and a boolean value.
package com.google.android.gms.common.api;

public class BooleanResult implements Result {

    private final Status mStatus;

    public BooleanResult(Status status, boolean value) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
