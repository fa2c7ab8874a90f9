/*
 * Handles incoming GCM intents on the IntentService worker thread, one at a time. Only regular
 * messages with extras are processed; for each MessageKeys entry present in the extras, receive
 * turns the value into display text, posts it as a system notification titled with the app's
 * label, and sends it in a local "order-notification" broadcast so open screens can update.
 */
package com.garrero.jimmysbackyardbbq.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrero.jimmysbackyardbbq.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    /**
     * JSON field whose string replaces the raw payload for the MESSAGE key.
     */
    public static final String TEXT_MESSAGE = "text_message";
    /**
     * One fixed id, so each new notification replaces the previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Accepts only MESSAGE_TYPE_MESSAGE intents with non-empty extras; send-error and deleted
        // notices are dropped.
        if (!extras.isEmpty() && !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType) && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            Log.i("gcm", "Received: " + extras.toString());
            // Extras are looked up by each enum key, so a payload field with no matching
            // MessageKeys constant is ignored.
            for (MessageKeys keys : MessageKeys.values())
                if (extras.containsKey(keys.getKey()))
                    receive(extras.getString(keys.getKey()), keys);
        }
    }

    @SuppressLint("NewApi")
    private void receive(String value, MessageKeys key) {
        // For MESSAGE the value is parsed as JSON: with text_message present that string is shown,
        // without it the raw JSON text is shown, and a parse error is logged and returns with no
        // notification or broadcast.
        if (key == MessageKeys.MESSAGE)
            try {
                JSONObject json = new JSONObject(value);
                if (json.has(TEXT_MESSAGE))
                    value = json.getString(TEXT_MESSAGE);
            } catch (Exception e) {
                Log.e("GCM Error", e.getMessage());
                return;
            }

        Notification note;
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Builder.build() exists from API 16; older releases use getNotification(), and the NewApi
        // suppression silences lint for these version-checked calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            note = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getApplicationContext().getApplicationInfo()
                            .loadLabel(getPackageManager())).setContentText(value)
                    .setSmallIcon(R.drawable.ic_launcher).build();
        else
            note = new Notification.Builder(getApplicationContext())
                    .setContentTitle(getApplicationContext().getApplicationInfo()
                            .loadLabel(getPackageManager())).setContentText(value)
                    .setSmallIcon(R.drawable.ic_launcher).getNotification();
        notificationManager.notify(NOTIFICATION_ID, note);
        //Broadcast to update UI

        Intent intent = new Intent("order-notification");
        // A local broadcast reaches only receivers inside this app registered for the
        // order-notification action, carrying the same text as the notification.
        intent.putExtra("message", value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Maps payload keys to handling; it has one constant, MESSAGE, read from the message extra.
     */
    protected enum MessageKeys {

        MESSAGE("message");

        private String key;

        MessageKeys(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }
}
