/*
 * Drives one Robolectric run of the app from its launcher screen to the hub and records what the
 * hub shows. AppTestSupport.startApp must run first, so the controller singletons and the static
 * count of started screens are fresh and the config points at the in-process server. The test then
 * feeds a GPS fix, grants the location permissions and idles the main looper until the splash
 * finishes. It follows the splash's started intents to the hub, prints the hub's texts and renders
 * its decor view into a PNG.
 */
package com.garrero.jimmysbackyardbbq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.view.customdraw.DashedTitle;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingModule;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MobileHubActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the ordering server stand-in, opens the app at its launcher screen
 * (SplashScreenActivity) on a device in downtown Austin, runs it until the hub shows, prints what the hub
 * shows and writes a screenshot to target/app-start-hub.png. Run it with
 * {@code mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

    /**
     * Matches the w480dp-h800dp-mdpi qualifier: at mdpi one dp is one pixel, so the screenshot has
     * the configured screen size.
     */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 800;

    @Test
    public void start() throws Exception {
        AppTestSupport.startApp();
        // A 1 ms frame delay lets animation frames fire within the short idleFor steps below.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        Application app = RuntimeEnvironment.getApplication();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // the launcher screen; on the first start the user allows the location
        ActivityController<SplashScreenActivity> splashController =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final SplashScreenActivity splash = splashController.get();
        // Granting on the shadow application before delivering the result means any permission
        // check the splash makes in that callback agrees with the granted result it receives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        splashController.windowFocusChanged(true);
        // Each poll advances the looper clock by 100 ms so the splash's delayed steps run, then
        // checks whether it has finished; idleUntil fails after about 15 seconds.
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });

        Intent next;
        // The splash may start other activities before the hub, so started intents are taken in
        // order until one names MobileHubActivity; intents without a component are skipped, and an
        // empty queue fails the test.
        do {
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError("the app did not reach the hub");
            }
        } while (next.getComponent() == null
                || !MobileHubActivity.class.getName().equals(next.getComponent().getClassName()));

        // Built from the splash's own intent so the hub receives whatever extras the splash put in
        // it.
        MobileHubActivity hub = Robolectric.buildActivity(MobileHubActivity.class, next).setup().get();
        // One second of looper time lets the hub's layout listener, network replies on the main
        // thread and entry animations settle before reading texts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Hub:        " + ((DashedTitle) hub.findViewById(R.id.base_title)).getText());
        System.out.println("Location:   " + text(hub, R.id.mh_location_name));
        System.out.println("Address:    " + text(hub, R.id.mh_location_address));
        System.out.println("Status:     " + text(hub, R.id.mh_delivery_status));
        System.out.println("Order type: " + AppShoppingCartController.getInstance().getOrderType()
                + " (" + text(hub, R.id.mh_order_time_window) + ")");
        System.out.println("Buttons:    [" + text(hub, R.id.mh_order_type_pickup) + "] [" + text(hub, R.id.mh_order_type_delivery)
                + "] [" + text(hub, R.id.mh_time_now_text) + "] [" + text(hub, R.id.mh_time_later_text)
                + "] [" + text(hub, R.id.mh_choose_items) + "]");

        // Measuring and laying out at exact sizes before drawing makes the drawn view fill the
        // whole WIDTH by HEIGHT bitmap.
        View screen = hub.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, WIDTH, HEIGHT);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target", "app-start-hub.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Casts to TextView, so an id that is missing or names another view type throws;
     * TrackingModule.SPACE_CHAR is removed and the result trimmed so printed texts read plainly.
     */
    private static String text(MobileHubActivity hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString().replace(TrackingModule.SPACE_CHAR, "").trim();
    }
}
