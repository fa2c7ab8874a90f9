/*
 * Retargets each received intent, extras included, to GcmIntentService in this package and starts
 * that service with it. It then reports RESULT_OK back to the ordered broadcast.
 */
package com.garrero.jimmysbackyardbbq.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE) and hands them to
 * {@link GcmIntentService}.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        context.startService(intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
