/*
 * Runs the cold start from SplashScreenActivity into MobileHubActivity, then exercises the hub's
 * own controls. launch builds the splash, answers its fine-location request on a first start and
 * gives it window focus. startToHub waits for the splash to finish, picks the hub intent out of
 * the started activities and builds the hub from it, keeping the controller in hubController.
 * deviceAt feeds a simulated GPS fix, and useData serves an edited copy of the stub data from a
 * second OrderingServer. restart starts the app anew and points it back at that server if one
 * exists.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.extension.TrackingModule;
import com.garrero.stubs.server.OrderingServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 6: the start from SplashScreenActivity to the hub, and the hub's own choices. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Latitude and longitude pairs for deviceAt: index 0 is the latitude, index 1 the longitude.
     */
    private static final double[] ROUND_ROCK = {30.51, -97.68};
    private static final double[] EAST_SIDE = {30.257, -97.719};

    private Application app;
    /**
     * Set only by useData; tearDown stops it after each test that started one.
     */
    private OrderingServer otherServer;
    /**
     * Rewritten by each startToHub call; tests use it to pause and resume the hub as if returning
     * from another screen.
     */
    private ActivityController<MobileHubActivity> hubController;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        // Used for string lookups, permission grants and the location service.
        app = RuntimeEnvironment.getApplication();
        // frames 1 ms apart: at the default 15 ms each frame outruns the 10 ms frames of the loading
        // wheel's endless nineoldandroids spin, and the looper never gets idle
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    @After
    public void tearDown() {
        // Stays null in tests that never call useData.
        if (otherServer != null) {
            otherServer.stop();
        }
    }

    @Test
    public void firstStartShowsTheNearestLocation() {
        // The fix is simulated before launch so that the splash's choice of nearest location can
        // use it.
        deviceAt(ROUND_ROCK);
        MobileHubActivity hub = startToHub(true);
        assertEquals("Round Rock", text(hub, R.id.mh_location_name));
        assertEquals("201 E Main St, Round Rock TX", text(hub, R.id.mh_location_address));
    }

    @Test
    public void serverDownShowsTheNetworkFailureMessage() {
        // With the server down, the splash shows the network dialog. Tapping OK finishes the
        // splash without starting the hub.
        AppTestSupport.serverDown();
        ActivityController<SplashScreenActivity> splash = launch(false);

        DialogFragment dialog = waitForDialog(splash.get(), app.getString(R.string.modal_network));
        assertEquals(app.getString(R.string.modal_network_msg), dialogMessage(dialog));
        // The OK button is found by its text in the dialog's window, since the dialog's layout ids
        // are not used here.
        clickText(dialog.getDialog().getWindow().getDecorView(), app.getString(R.string.modal_ok));
        waitFor(() -> splash.get().isFinishing());
        assertNull(startedHub(splash.get()));
    }

    @Test
    public void noRestaurantsShowsItsDialog() throws Exception {
        // An empty "locations" array in the served data should lead to the no-restaurants dialog
        // and no hub.
        useData(data -> data.add("locations", new JsonArray()));
        ActivityController<SplashScreenActivity> splash = launch(false);

        DialogFragment dialog = waitForDialog(splash.get(), app.getString(R.string.modal_no_restaurants_title));
        assertEquals(app.getString(R.string.modal_no_restaurants_message), dialogMessage(dialog));
        assertNull(startedHub(splash.get()));
    }

    @Test
    public void returningUsersSessionIsRefreshedBeforeTheHub() {
        deviceAt(EAST_SIDE);
        // Starts as a guest at EAST_SIDE, then creates a user. The wait polls a freshly loaded
        // CNUser until the file shows a logged-in user whose selected restaurant id is 102. A
        // restart keeps only what is on disk.
        startToHub(true);
        // nanoTime makes the address unique on each run, so creating the user is not refused as a
        // taken email.
        String email = "start" + System.nanoTime() + "@example.com";
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail(email);
        creds.setPassword("smoked1");
        creds.setFirstName("Pat");
        creds.setLastName("Pitmaster");
        // runCall blocks until createUser reports completion, and fails unless onSuccess fired.
        runCall(creds::createUser);
        waitFor(() -> {
            CNUser saved = new CNUser();
            return saved.loadFromDisk() && saved.isLoggedIn() && saved.getSelectedRestaurantId() == 102;
        });

        // a cold start somewhere else: the session is refreshed, and the signed-in user's saved location
        // is kept (the nearest one is only chosen for a guest)
        restart();
        deviceAt(ROUND_ROCK);
        // A false firstStart skips the permission request, which is not asked again on this later
        // start.
        MobileHubActivity hub = startToHub(false);
        assertTrue(AppCredentialsController.getInstance().isLoggedIn());
        assertEquals("Pat", AppCredentialsController.getInstance().getUser().getFirstName());
        assertEquals("East Cesar Chavez", text(hub, R.id.mh_location_name));
        // A logout entry in the side bar shows that the hub rendered the signed-in state.
        assertNotNull(findText(hub.getSideBarModule().getSideBarView(), app.getString(R.string.sidebar_logout)));

        // the saved location is not the nearest: the bar offers the closer one, with a time window it serves
        AppShoppingCartController cart = AppShoppingCartController.getInstance();
        // Tomorrow at 21:00 is passed to getNearestRelevantTimeWindow. The chosen window's start
        // is remembered so the test can prove that switching location replaced the window.
        Calendar evening = Calendar.getInstance();
        evening.add(Calendar.DAY_OF_YEAR, 1);
        evening.set(Calendar.HOUR_OF_DAY, 21);
        evening.set(Calendar.MINUTE, 0);
        cart.setOrderTimeWindow(hub.getAppData().getNearestRelevantTimeWindow(hub, evening.getTime()));
        long eastSideWindow = cart.getTimeWindow().getStartDate().getTime();
        // Tapping the status bar accepts the nearer Round Rock location, so the cart's window
        // start must then differ from East Side's.
        hub.findViewById(R.id.mh_delivery_status_bar).performClick();
        idle();
        assertEquals("Round Rock", text(hub, R.id.mh_location_name));
        assertTrue(cart.getTimeWindow().getStartDate().getTime() != eastSideWindow);

        // a saved Google sign-in cannot be refreshed here: the start goes on as a guest
        creds.getUser().setGoogleLoginToken("google-token");
        creds.getUser().saveToDisk();
        waitFor(() -> {
            CNUser saved = new CNUser();
            return saved.loadFromDisk() && saved.getCredentials().getIsGoogleLogin();
        });
        restart();
        startToHub(false);
        assertTrue(!AppCredentialsController.getInstance().isLoggedIn());
    }

    @Test
    public void locationAllowedBeforeTheFirstStartAndFocusRegainedReachTheHubOnce() {
        deviceAt(ROUND_ROCK);
        // Permissions are granted before the splash is built, so no permission answer is
        // delivered. Toggling focus on, off and on gives the splash focus twice.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.windowFocusChanged(true);
        splash.windowFocusChanged(false);
        splash.windowFocusChanged(true);
        waitFor(() -> splash.get().isFinishing());
        // Two more seconds of wall-clock idling give any second start time to appear. The first
        // startedHub finds the hub intent; the second drains what remains and must find none.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNotNull(startedHub(splash.get()));
        assertNull(startedHub(splash.get()));
    }

    @Test
    public void pickupOrDeliveryAndAPickupOnlyLocationSaysSo() {
        // No location is simulated in this test. South Congress with pickup as the default order
        // type is expected.
        MobileHubActivity hub = startToHub(true);
        assertEquals("South Congress", text(hub, R.id.mh_location_name));
        assertEquals(CNOrderType.PICK_UP, AppShoppingCartController.getInstance().getOrderType());

        // Each tap is followed by idle so the new order type is applied before it is checked.
        hub.findViewById(R.id.mh_order_type_delivery_wrapper).performClick();
        idle();
        assertEquals(CNOrderType.DELIVERY, AppShoppingCartController.getInstance().getOrderType());
        hub.findViewById(R.id.mh_order_type_pickup_wrapper).performClick();
        idle();
        assertEquals(CNOrderType.PICK_UP, AppShoppingCartController.getInstance().getOrderType());

        // Round Rock has no delivery: the delivery button is gone and the pickup bar says so
        restart();
        deviceAt(ROUND_ROCK);
        hub = startToHub(false);
        assertEquals("Round Rock", text(hub, R.id.mh_location_name));
        assertEquals(View.GONE, hub.findViewById(R.id.mh_order_type_delivery_wrapper).getVisibility());
        // TrackingModule.SPACE_CHAR is stripped from the label before comparing, so the prefix
        // check ignores those characters.
        assertTrue(text(hub, R.id.mh_order_type_pickup).replace(TrackingModule.SPACE_CHAR, "").startsWith("This location is Pickup"));
        assertEquals(CNOrderType.PICK_UP, AppShoppingCartController.getInstance().getOrderType());
    }

    @Test
    public void orderNowWhileClosedShowsItsMessage() throws Exception {
        // every location opens tomorrow only and takes no orders ahead, so "now" is the only choice offered
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // The US locale yields an English day name, for example "Friday", which goes into each
        // served "dow" entry.
        final String day = new SimpleDateFormat("EEEE", Locale.US).format(tomorrow.getTime());
        useData(data -> {
            for (JsonElement location : data.getAsJsonArray("locations")) {
                location.getAsJsonObject().add("order_ahead", JsonNull.INSTANCE);
                JsonObject fulfillment = location.getAsJsonObject().getAsJsonObject("fulfillment");
                for (String type : new String[] {"pickup", "delivery"}) {
                    // Only fulfillment types served as JSON objects get hours; any other value is
                    // left untouched.
                    if (fulfillment.get(type).isJsonObject()) {
                        // Each served type gets one 11:00 to 21:00 range on tomorrow's day only,
                        // so nothing is open now.
                        fulfillment.getAsJsonObject(type).add("display_hours", JsonParser.parseString(
                                "[{\"dow\":\"" + day + "\",\"ranges\":[{\"from\":\"11:00\",\"to\":\"21:00\"}]}]"));
                    }
                }
            }
        });
        MobileHubActivity hub = startToHub(true);
        // With nothing to order ahead, the hub shows only the "now" choice.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.mh_time_now).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.mh_time_later).getVisibility());

        hub.findViewById(R.id.mh_time_now).performClick();
        DialogFragment dialog = waitForDialog(hub, app.getString(R.string.mh_order_time_error_title));
        assertEquals(app.getString(R.string.mh_order_now_unavailable), dialogMessage(dialog));
    }

    @Test
    public void sidebarOpensAndItsEntriesStartTheirScreens() {
        MobileHubActivity hub = startToHub(true);
        // a touch on the menu button that a scrolling parent takes over (cancels) opens nothing
        View menuButton = hub.findViewById(R.id.base_left_button);
        long now = SystemClock.uptimeMillis();
        // A DOWN and then a CANCEL at the same point. A full second of looper time then passes, so
        // any delayed open would already have run before the check.
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        menuButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(hub.getSideBarModule().isOpen());

        // waitFor advances the clock until the opening animation ends and isOpen reports true.
        menuButton.performClick();
        waitFor(() -> hub.getSideBarModule().isOpen());

        View sidebar = hub.getSideBarModule().getSideBarView();
        // getNextStartedActivity pops the settings intent, so the login check below sees only the
        // next start.
        clickText(sidebar, app.getString(R.string.sidebar_settings));
        assertEquals(AccountSettingsActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hubController.pause().resume();   // back on the hub
        clickText(sidebar, app.getString(R.string.sidebar_login));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSidebarDragThatTheSystemCancelsStillSettles() {
        MobileHubActivity hub = startToHub(true);
        View sidebar = hub.getSideBarModule().getSideBarView();
        // The drag is sent to the sidebar's parent, starting at x=5 and y=300.
        View screen = (View) sidebar.getParent();
        // The closed translation is recorded. Fully open is expected at 0, so a partly open bar
        // lies strictly between the two.
        float closed = sidebar.getTranslationX();
        long start = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 5, 300, 0));
        // Eight moves of 10 px each, 100 ms apart, take the touch from x=5 to x=85.
        for (int i = 1; i <= 8; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 100, MotionEvent.ACTION_MOVE, 5 + i * 10, 300, 0));
        }
        assertTrue(sidebar.getTranslationX() > closed && sidebar.getTranslationX() < 0);   // half out
        // The gesture ends in CANCEL rather than UP. After idling, the bar must rest fully closed
        // or fully open, and the assertion message carries the translation it ended at.
        screen.dispatchTouchEvent(MotionEvent.obtain(start, start + 900, MotionEvent.ACTION_CANCEL, 85, 300, 0));
        idle();
        assertTrue(String.valueOf(sidebar.getTranslationX()), sidebar.getTranslationX() == closed || sidebar.getTranslationX() == 0);
    }

    //----------------------------------------------------------------------------------------------

    /** Opens the app at its launcher screen; on the first start the user answers the location question. */
    private ActivityController<SplashScreenActivity> launch(boolean firstStart) {
        // setup() takes the splash through create, start and resume, so its permission request has
        // already been made when it is checked.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        if (firstStart) {
            // Robolectric shows no prompt. The user's "allow" is played by granting both
            // permissions in the shadow app and then calling onRequestPermissionsResult directly.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                    shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            splash.get().onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // Focus is given last, after any permission answer.
        splash.windowFocusChanged(true);
        return splash;
    }

    /** Starts the app and follows the splash screen into the hub. */
    private MobileHubActivity startToHub(boolean firstStart) {
        final SplashScreenActivity splash = launch(firstStart).get();
        // The splash finishing is the signal that it has started its next screen.
        waitFor(splash::isFinishing);
        Intent next = startedHub(splash);
        assertNotNull("the hub was not started", next);
        // The hub is built from the exact intent the splash sent, so any extras it set carry over.
        hubController = Robolectric.buildActivity(MobileHubActivity.class, next).setup();
        idle();
        return hubController.get();
    }

    /** The intent that started the hub from this screen, or null. */
    private static Intent startedHub(Activity activity) {
        Intent next;
        // Each call pops one intent. Non-hub starts before the hub are consumed and skipped, and
        // null returns once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && MobileHubActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The app's process ends; the next start begins with fresh controllers (the device keeps its files). */
    private void restart() {
        // If useData started a second server, its URL is set again in the fresh config so the
        // restarted app keeps reading the edited data.
        AppTestSupport.startApp();
        if (otherServer != null) {
            GarreRoApplication.getConfig().setProperty("garrero_api_url", otherServer.getBaseUrl());
        }
    }

    private void deviceAt(double[] latLng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latLng[0]);
        here.setLongitude(latLng[1]);
        here.setTime(System.currentTimeMillis());
        // The fix goes to the shadow LocationManager, stamped with the current time.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private interface DataChange {
        void apply(JsonObject data);
    }

    /** Serves a changed copy of the data file from a second server stand-in. */
    private void useData(DataChange change) throws Exception {
        // Reads stubs/server/data.json relative to the working directory and lets change edit the
        // parsed tree in place. It writes the result to a temp file deleted on JVM exit and starts
        // the server with 0 as its port argument.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.apply(data);
        File file = File.createTempFile("start-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        otherServer = OrderingServer.start(0, file.getPath());
        GarreRoApplication.getConfig().setProperty("garrero_api_url", otherServer.getBaseUrl());
    }

    private interface Call {
        void run(OnTaskCompleted callback);
    }

    private static void runCall(Call call) {
        // done[0] marks completion and done[1] success. onFail records nothing, so a failure still
        // ends the wait but leaves done[1] false. An array is used because the anonymous callback
        // can only change an effectively final variable's contents.
        final boolean[] done = new boolean[2];
        call.run(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                done[1] = true;
            }

            @Override
            public void onFail(FailureReason reason) {
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        AppTestSupport.idleUntil(() -> done[0]);
        assertTrue("the call failed", done[1]);
    }

    /** Runs the main looper, letting the animations' time pass, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Each check first moves the main looper's clock 100 ms, so animations and delayed posts
        // advance between checks.
        AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void idle() {
        // Half a second of looper time lets short animations and posted work settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static DialogFragment waitForDialog(FragmentActivity activity, String tag) {
        // Dialogs are looked up by tag, which callers pass as the dialog's title string. The
        // dialog must also be showing, not merely added.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static String dialogMessage(DialogFragment dialog) {
        return ((TextView) dialog.getDialog().findViewById(10)).getText().toString();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row or button that shows this text. */
    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text + " on the screen", view);
        // The matched label is often a child of a clickable row, so the loop climbs parents until
        // it reaches a view with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }
}
