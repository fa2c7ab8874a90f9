// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: register() makes a
// registration id on this device and keeps it for the app in SharedPreferences (the same id on later calls);
// getMessageType() reads the intent's "message_type" extra, a plain message when absent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static GoogleCloudMessaging instance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            // In this stub, IOException comes only from a failed preference write; the real
            // register calls the GCM service over the network and throws on its failures.
            if (!preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return registrationId;
    }

    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
