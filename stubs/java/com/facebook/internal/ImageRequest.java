// Stand-in for the Facebook Android SDK's com.facebook.internal.ImageRequest (no Facebook here):
// a request for a profile picture, answered by the ImageDownloader stand-in.
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

/**
 * Unlike the Facebook SDK's ImageRequest, this stub keeps the context, URI, caller tag and
 * cached-redirect flag but gives them no getters; only getCallback is public.
 */
public class ImageRequest {

    private static final String PROFILEPIC_URL_FORMAT = "https://graph.facebook.com/%s/picture";
    private static final String HEIGHT_PARAM = "height";
    private static final String WIDTH_PARAM = "width";
    private static final String MIGRATION_PARAM = "migration_overrides";
    private static final String MIGRATION_VALUE = "{october_2012:true}";

    private final Context context;
    private final Uri imageUri;
    private final Callback callback;
    private final boolean allowCachedRedirects;
    private final Object callerTag;

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        width = Math.max(width, 0);
        height = Math.max(height, 0);
        Uri.Builder builder = Uri.parse(String.format(Locale.US, PROFILEPIC_URL_FORMAT, userId)).buildUpon();
        if (height != 0) {
            builder.appendQueryParameter(HEIGHT_PARAM, String.valueOf(height));
        }
        if (width != 0) {
            builder.appendQueryParameter(WIDTH_PARAM, String.valueOf(width));
        }
        builder.appendQueryParameter(MIGRATION_PARAM, MIGRATION_VALUE);
        return builder.build();
    }

    private ImageRequest(Builder builder) {
        context = builder.context;
        imageUri = builder.imageUri;
        callback = builder.callback;
        allowCachedRedirects = builder.allowCachedRedirects;
        callerTag = builder.callerTag == null ? new Object() : builder.callerTag;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {

        private final Context context;
        private final Uri imageUri;
        private Callback callback;
        private boolean allowCachedRedirects;
        private Object callerTag;

        public Builder(Context context, Uri imageUri) {
            this.context = context;
            this.imageUri = imageUri;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            this.callerTag = callerTag;
            return this;
        }

        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            this.allowCachedRedirects = allowCachedRedirects;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
