// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: a finished result handed to
// its ResultCallback on the main looper. forResult stands in for PendingResults.immediatePendingResult, for the
// other stand-ins that hand out pending results.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    private PendingResult(R result) {
        this.result = result;
    }

    public static <R extends Result> PendingResult<R> forResult(R result) {
        return new PendingResult<R>(result);
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
