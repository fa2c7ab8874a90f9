/*
 * Robolectric tests of push messaging, each starting the app against the stub server. The first
 * test signs up a user, restarts the app and checks that exactly the app's GCM registration id is
 * stored on the server for that email. The second delivers a GCM broadcast and checks that
 * GcmIntentService posts a notification with the message text and sends it on as a local
 * "order-notification" broadcast. The third checks that work enqueued through MyJobIntentService
 * becomes a pending JobScheduler job for that service.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.gcm.GcmIntentService;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.stubs.server.OrderingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 6: push notifications, from the GCM registration at the start to a delivered push message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private OrderingServer server;
    private Application app;

    @Before
    public void setUp() {
        // The server is kept so tests can ask which device tokens it holds.
        server = AppTestSupport.startApp();
        app = RuntimeEnvironment.getApplication();
        // frames 1 ms apart, so the loading wheel's endless 10 ms spin lets the looper get idle
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @Test
    public void registrationIdReachesTheServerWithTheSession() {
        // nanoTime makes the email new to the server on every run, so creating the account cannot
        // clash with an earlier one.
        final String email = "push" + System.nanoTime() + "@example.com";
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail(email);
        creds.setPassword("smoked1");
        creds.setFirstName("Pat");
        creds.setLastName("Pitmaster");
        // A one-element array lets the anonymous callback set the flag that the lambda below
        // reads.
        final boolean[] done = new boolean[1];
        creds.createUser(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFail(FailureReason reason) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Waits both for the success callback and for the user being saved on disk, since the
        // restart below depends on the saved session.
        AppTestSupport.idleUntil(() -> done[0] && new CNUser().loadFromDisk());

        // the signed-in user opens the app again, in a new process: the session is the one saved on the device
        AppTestSupport.startApp();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Waits until the server has any token for this email, because registration runs
        // asynchronously after the splash screen.
        AppTestSupport.idleUntil(() -> !server.deviceTokensOf(email).isEmpty());
        String registrationId = GarreRoApplication.getInstance().getGCMKey();
        assertTrue(registrationId.length() > 0);
        // A singleton equal to the app's key: the id was sent once for this user, and it is the
        // app's own id.
        assertEquals(Collections.singleton(registrationId), server.deviceTokensOf(email));
    }

    @Test
    public void pushMessageShowsItsNotificationAndTellsTheApp() {
        final List<String> told = new ArrayList<>();
        // The receiver records the "message" extra of each local broadcast the service sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("order-notification"));

        // GCM delivers the message as a broadcast to the app's receiver, which starts the service
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The category addresses the broadcast to this app's package.
        push.addCategory(app.getPackageName());
        // The extra is JSON, and the assertions show that only its text_message value reaches the
        // notification and the local broadcast.
        push.putExtra("message", "{\"text_message\":\"Your order is ready for pickup.\"}");
        app.sendBroadcast(push);
        // Running the main looper lets the receiver handle the broadcast; the service it starts is
        // only recorded by Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run recorded services, so the service is built from the recorded
        // intent and started by hand with start id 1.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> !told.isEmpty());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the service's own NOTIFICATION_ID.
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Your order is ready for pickup.", shadowOf(notification).getContentText().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertEquals(Collections.singletonList("Your order is ready for pickup."), told);
    }

    @Test
    public void backgroundWorkIsScheduledForTheJobService() throws Exception {
        // enqueueWork is not public, so it is found by name and made accessible; it is static,
        // hence the null receiver.
        Method enqueueWork = Class.forName("com.garrero.jimmysbackyardbbq.gcm.MyJobIntentService")
                .getDeclaredMethod("enqueueWork", Context.class, Intent.class);
        enqueueWork.setAccessible(true);
        enqueueWork.invoke(null, app, new Intent());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The first pending job must name MyJobIntentService as its service.
        assertEquals("com.garrero.jimmysbackyardbbq.gcm.MyJobIntentService",
                jobs.getAllPendingJobs().get(0).getService().getClassName());
    }
}
