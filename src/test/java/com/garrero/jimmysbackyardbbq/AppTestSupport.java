package com.garrero.jimmysbackyardbbq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.stubs.server.OrderingServer;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helper: the ordering server stand-in in-process, fresh app singletons, and waiting for the network. */
public final class AppTestSupport {

    /**
     * This is static, so one server serves every test in the JVM and is only started once.
     */
    private static OrderingServer server;

    private AppTestSupport() {
    }

    /** Starts the server once, clears the app's singletons and points the config at the server. */
    public static OrderingServer startApp() {
        try {
            if (server == null) {
                // Port 0 lets the system pick a free port; getBaseUrl carries the chosen one.
                server = OrderingServer.start(0, "stubs/server/data.json");
            }
            // The singletons are cleared so that each test's getInstance builds fresh controllers.
            // The field names must match the controllers' own.
            clear(AppDataController.class, "instance");
            clear(AppCredentialsController.class, "instance");
            clear(AppShoppingCartController.class, "instance");
            // A screen left started by an earlier test would keep this count above zero, and
            // onCloseApp would then never fire.
            Field screens = BaseActivity.class.getDeclaredField("startedScreens");
            screens.setAccessible(true);
            screens.setInt(null, 0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        GarreRoApplication.getConfig().setProperty("garrero_api_url", server.getBaseUrl());
        // animations still running when the last test ended wait for a frame that Robolectric's reset dropped;
        // nineoldandroids would then schedule no frame for new ones
        ValueAnimator.clearAllAnimations();
        return server;
    }

    /** Points the app at a port where nothing listens. */
    public static void serverDown() {
        // Nothing listens on port 1, so every connection is refused.
        GarreRoApplication.getConfig().setProperty("garrero_api_url", "http://127.0.0.1:1/api");
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                // Replies from the network threads are posted to the main looper while this thread
                // sleeps, and the next idle() picks them up.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
