// Stand-in for the Facebook Android SDK's com.facebook.internal.ImageDownloader (no Facebook here).
// Facebook's picture server cannot be reached: each request that is not cancelled first is answered on the
// main looper with an ImageResponse that has no bitmap and an error.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;

import java.util.HashSet;
import java.util.Set;

public class ImageDownloader {

    private static final Set<ImageRequest> pendingRequests = new HashSet<ImageRequest>();

    public static void downloadAsync(final ImageRequest request) {
        if (request == null) {
            return;
        }
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingRequests) {
                    if (!pendingRequests.remove(request)) {
                        return;
                    }
                }
                ImageRequest.Callback callback = request.getCallback();
                if (callback != null) {
                    callback.onCompleted(new ImageResponse(request,
                            new FacebookException("Facebook is not available here"), false, null));
                }
            }
        });
    }

    public static boolean cancelRequest(ImageRequest request) {
        synchronized (pendingRequests) {
            return pendingRequests.remove(request);
        }
    }
}
