/*
 * Drives the map screen that the hub opens for a result with request code 1, along with the hub's
 * offer of a closer location. startHub downloads the restaurants and builds the hub, and openMap
 * taps the hub's location bar, checks the started intent, pauses the hub and builds the map screen
 * from that intent. The hub and mapController fields carry these screens between the helpers and
 * the test. When a test taps "use location", Hub.receiveResult hands the finished map's result
 * back to the hub and resumes it. Tests set the device's position through LocationManager's last
 * known locations, feed place names through ShadowPlacesGeocoder, and read map pins and shapes
 * from the GoogleMap behind each map fragment.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.animation.HeightAnimation;
import com.garrero.jimmysbackyardbbq.view.customdraw.PageIndicator;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.fragment.MapDetailsFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garrero.stubs.server.OrderingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Issue 9: choosing a location on the map (MapActivity, from the hub's location bar). */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Where the two locations' pins are expected; pins are compared with LatLng equality, so these
     * must match the data exactly.
     */
    static final LatLng SOUTH_CONGRESS = new LatLng(30.249, -97.7494);
    static final LatLng EAST_CESAR_CHAVEZ = new LatLng(30.256, -97.7186);
    // East Austin, nearest East Cesar Chavez
    private static final LatLng EAST_SIDE = new LatLng(30.2598, -97.7148);

    /**
     * Added to the nanoTime in signUp's email so each account made in one run gets its own
     * address.
     */
    private static int accounts;

    private Hub hub;
    /**
     * Kept so a test can pause, stop, restart and resume the map screen that openMap built.
     */
    private ActivityController<MapActivity> mapController;

    /** The device's geocoder with the places a test gives it (Robolectric's cannot answer a lookup by name). */
    @Implements(Geocoder.class)
    public static class ShadowPlacesGeocoder {
        /**
         * Filled by a test before the map looks an address up; names match only as exact strings.
         */
        static final Map<String, LatLng> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            LatLng point = PLACES.get(name);
            if (point != null) {
                Address address = new Address(Locale.US);
                address.setLatitude(point.latitude);
                address.setLongitude(point.longitude);
                found.add(address);
            }
            return found;
        }
    }

    /** The hub screen and its controller. */
    static final class Hub {
        final ActivityController<MobileHubActivity> controller;
        final MobileHubActivity activity;

        /**
         * The activity is taken from the controller once here, and both are used afterwards.
         */
        Hub(ActivityController<MobileHubActivity> controller) {
            this.controller = controller;
            this.activity = controller.get();
        }

        /** The finished screen's result goes back to the hub (paused meanwhile), which then resumes. */
        void receiveResult(Activity finished, int requestCode) {
            // The map must have finished before its result can be read.
            assertTrue(finished.isFinishing());
            // Passes on the request code the test gives, with the result code and intent the
            // finished screen set.
            activity.onActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            // openMap paused the hub, so it is resumed here, as when the covering screen goes
            // away.
            controller.resume();
            idle();
        }
    }

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        AppDataController.setJustOpened(false);
        // Both location permissions are granted so the app can read the positions that deviceAt
        // sets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers, shared with DeliveryAddressTest

    static void idle() {
        // idleUntil is given a condition that always holds, so this waits for nothing beyond what
        // idleUntil itself runs.
        AppTestSupport.idleUntil(() -> true);
    }

    /** The hub as the splash screen opens it: restaurants loaded, the first one selected. */
    static Hub startHub() {
        // The restaurants are downloaded first so the hub has them when it is created.
        await(AppDataController.getInstance()::downloadRestaurants);
        GarreRoApplication.resetRefreshTime();
        // setup takes the hub through create, start and resume, so it is on screen when returned.
        Hub hub = new Hub(Robolectric.buildActivity(MobileHubActivity.class).setup());
        idle();
        return hub;
    }

    /** A new account on the server stand-in; the app is signed in to it. */
    static void signUp() {
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail("map" + System.nanoTime() + "-" + (++accounts) + "@example.com");
        creds.setPassword("smoked-brisket");
        creds.setFirstName("Pat");
        creds.setLastName("Smoker");
        // Returns only after createUser completes; a failure ends the test through await's
        // AssertionError.
        await(creds::createUser);
    }

    /**
     * Lets await take any method that reports through an OnTaskCompleted, either as a method
     * reference or as a lambda.
     */
    private interface Call {
        void run(OnTaskCompleted callback);
    }

    /**
     * Blocks the test until the call's onComplete, idling the app meanwhile; onSuccess does
     * nothing, so a call that never reaches onComplete keeps waiting.
     */
    private static void await(Call call) {
        final AtomicBoolean done = new AtomicBoolean();
        call.run(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(FailureReason reason) {
                // Any failure the call reports fails the test, with the reason in the message.
                throw new AssertionError("failed: " + reason);
            }

            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        AppTestSupport.idleUntil(done::get);
    }

    /**
     * Separate overloads are needed because Activity, Dialog and View each declare their own
     * findViewById.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog shown under the tag, once it is on screen. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // A DialogFragment can be found by tag before its Dialog exists, so the wait lasts until
        // both are there.
        AppTestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the dialog's confirm button (the last of its buttons). */
    static void confirm(DialogFragment dialog) {
        ViewGroup buttons = (ViewGroup) dialog.getDialog().findViewById(R.id.modal_buttons);
        // The last child is the confirm button; with two buttons that is index 1.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle();
    }

    static boolean started(Activity activity, Class<? extends Activity> screen) {
        android.content.Intent intent;
        // getNextStartedActivity removes each intent it returns, so the search consumes the
        // intents it passes over and stops at the first match.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void deviceAt(LatLng point) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set to the same point with the current time, so the app gets this
        // place whichever provider it reads.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(point.latitude);
            location.setLongitude(point.longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    private MapActivity openMap() {
        // Tapping the location bar starts the map for a result; the intent and request code 1 are
        // checked before the map is built from that intent.
        hub.activity.findViewById(R.id.mh_location_selector).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(hub.activity).getNextStartedActivityForResult();
        assertEquals(MapActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The hub is paused before the map is created, as it would be while covered, and
        // receiveResult resumes it later.
        hub.controller.pause();
        mapController = Robolectric.buildActivity(MapActivity.class, started.intent).setup();
        MapActivity map = mapController.get();
        idle();
        return map;
    }

    private static GoogleMap googleMap(FragmentActivity activity, int id) {
        // The one-element array lets the getMapAsync callback hand out the map, since a lambda can
        // only write to a captured array, not to a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        AppTestSupport.idleUntil(() -> map[0] != null);
        return map[0];
    }

    private static List<LatLng> pins(FragmentActivity activity, int id) {
        List<LatLng> pins = new ArrayList<>();
        // Positions come in the order the markers were added, which is why the tests compare them
        // to ordered lists.
        for (MarkerOptions marker : googleMap(activity, id).getMarkers()) {
            pins.add(marker.getPosition());
        }
        return pins;
    }

    /** Robolectric draws no frames: draw the screen while time passes, so the pager's scroll runs to its end. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view, and 60 draws 16 ms apart cover about a
        // second of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A text of the pager's page for the location at the index. */
    private static String page(MapActivity map, int index, int id) {
        for (Fragment fragment : map.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their LOCATION_INDEX argument rather than by where they sit in
            // the fragment list.
            if (fragment instanceof MapDetailsFragment && fragment.getArguments().getInt("LOCATION_INDEX") == index) {
                return text(fragment.getView(), id);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** A row of a list as the list shows it. */
    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a fresh row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String hours(MapActivity map, int position) {
        View row = row((ListView) map.findViewById(R.id.map_hours), position);
        // The day and hours of one row, e.g. "MONDAY" and "11:00 am - 9:00 pm" give "MONDAY 11:00
        // am - 9:00 pm".
        return text(row, R.id.map_dayname) + " " + text(row, R.id.map_hours);
    }

    // ---------------------------------------------------------------------------------------------

    @Test
    public void pagerShowsTheLocationsAndSelectReturnsOneToTheHub() {
        hub = startHub();
        assertEquals("South Congress", text(hub.activity, R.id.mh_location_name));
        MapActivity map = openMap();

        // a dot for each location, also when their number changes once the page is laid out
        PageIndicator dots = map.findViewById(R.id.map_page_indicator);
        // The dot count is changed after the indicator was laid out, and the frames let it measure
        // again.
        dots.setTotalNoOfDots(4);
        frames(map);
        // The width is four diameters plus three gaps, rounded; with radius r and space s, that is
        // round(8r + 3s).
        assertEquals(Math.round(dots.getRadius() * 2 * 4 + dots.getHorizontalSpace() * 3), dots.getWidth());

        // the first page: South Congress, its pickup (the cart's order type) then delivery hours, its pin
        assertEquals("South Congress", page(map, 0, R.id.map_details_location));
        assertEquals("1519 S Congress Ave", page(map, 0, R.id.map_details_address));
        assertEquals("Austin, TX 78704", page(map, 0, R.id.map_details_state));
        assertEquals("(512) 555-0142", page(map, 0, R.id.map_details_phone));
        assertEquals("MONDAY 11:00 am - 9:00 pm", hours(map, 0));
        map.findViewById(R.id.map_delviery_hours_wrapper).performClick();
        // Tapping the delivery tab turns the same list from pickup hours to delivery hours.
        assertEquals("MONDAY 11:30 am - 8:30 pm", hours(map, 0));
        // Only the pin of the location on the current page is shown.
        assertEquals(Arrays.asList(SOUTH_CONGRESS), pins(map, R.id.map));

        // swipe to East Cesar Chavez and order from it
        map.mViewPager.setCurrentItem(1);
        frames(map);
        assertEquals("East Cesar Chavez", page(map, 1, R.id.map_details_location));
        assertEquals("(512) 555-0178", page(map, 1, R.id.map_details_phone));
        // The delivery tab stays chosen across the page change, so these are East Cesar Chavez's
        // delivery hours, not its pickup hours.
        assertEquals("MONDAY 11:30 am - 2:30 pm", hours(map, 0));
        assertEquals(Arrays.asList(EAST_CESAR_CHAVEZ), pins(map, R.id.map));
        map.findViewById(R.id.map_use_location_wrapper).performClick();
        hub.receiveResult(map, 1);

        // The hub's selected restaurant becomes index 1, the page that was on screen when "use
        // location" was tapped.
        assertEquals(1, AppDataController.getInstance().getCurrentSelectedRestaurantIndex());
        assertEquals("East Cesar Chavez", text(hub.activity, R.id.mh_location_name));
        assertEquals("2306 E Cesar Chavez St, Austin TX", text(hub.activity, R.id.mh_location_address));
    }

    @Test
    public void gpsChoosesTheLocationNearestTheDevice() {
        hub = startHub();
        MapActivity map = openMap();
        // The position is set after the map opens, so only the GPS tap reads it.
        deviceAt(EAST_SIDE);
        map.findViewById(R.id.map_gps_wrapper).performClick();
        idle();

        // EAST_SIDE is nearer East Cesar Chavez, so the pager moves to page 1.
        assertEquals(1, map.mViewPager.getCurrentItem());
        assertEquals("MONDAY 11:00 am - 3:00 pm", hours(map, 0));   // East Cesar Chavez's pickup hours
        // The device's own point is pinned after the location's pin.
        assertEquals(Arrays.asList(EAST_CESAR_CHAVEZ, EAST_SIDE), pins(map, R.id.map));
        map.findViewById(R.id.map_use_location_wrapper).performClick();
        hub.receiveResult(map, 1);
        assertEquals("East Cesar Chavez", text(hub.activity, R.id.mh_location_name));
    }

    @Test
    @Config(shadows = ShadowPlacesGeocoder.class)
    public void savedAddressesAreOfferedAndTheChosenOneIsGeocodedToTheNearestLocation() {
        // an account with two saved addresses (the server places them), the South Austin one selected
        signUp();
        AppCredentialsController creds = AppCredentialsController.getInstance();
        // The server saves each address on the account, and login then reloads the user with both
        // of them.
        for (String place : new String[] {"1600 S 1st St, Austin, TX 78704, USA", "2400 E 7th St, Austin, TX 78702, USA"}) {
            CNUpdateTransport transport = new CNUpdateTransport(creds.getUser(), new CNUserAddress(place));
            await(callback -> GarreroConnectionController.getInstance().updateCNIdData(transport, callback));
        }
        await(creds::login);
        creds.getUser().setSelectedAddress(creds.getUser().getAddresses()[0]);
        // Keys leave out the saved text's trailing ", USA", and a lookup of any other string finds
        // nothing.
        ShadowPlacesGeocoder.PLACES.put("1600 S 1st St, Austin, TX 78704", new LatLng(30.2505, -97.7555));
        ShadowPlacesGeocoder.PLACES.put("2400 E 7th St, Austin, TX 78702", EAST_SIDE);

        hub = startHub();
        // the selected address is looked up as the map opens; the user leaves the app before it is found
        List<Runnable> lookups = new ArrayList<>();
        // AsyncTasks started now are collected instead of run, which holds the lookup the map
        // starts while it opens.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        MapActivity map = openMap();
        // Pausing, saving state and stopping puts the map in the background while its lookup is
        // still held.
        mapController.pause().saveInstanceState(new Bundle()).stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held lookups run while the map is stopped, so their answers arrive before it comes
        // back.
        for (Runnable lookup : lookups) {
            lookup.run();
        }
        mapController.restart().resume();
        // The wait lasts until the map has a geocoded point for the address, and the GEOCODE
        // dialog must be gone by then.
        AppTestSupport.idleUntil(() -> map.addressLocation != null);
        idle();
        assertNull(map.getSupportFragmentManager().findFragmentByTag("GEOCODE"));
        assertEquals("1600 S 1st St", text(map, R.id.map_address_selection_line1));
        // South Congress, page 0, is the location nearest the South Austin point.
        assertEquals(0, map.mViewPager.getCurrentItem());
        assertTrue(pins(map, R.id.map).contains(new LatLng(30.2505, -97.7555)));
        // the pages tell how far each location is from the selected address
        assertEquals("(1.1 miles away)", page(map, 0, R.id.map_details_distance));
        assertEquals("(3.0 miles away)", page(map, 1, R.id.map_details_distance));

        // the address list: "add", then the saved addresses, the selected one checked
        map.findViewById(R.id.map_address_title_closed).performClick();
        ListView list = (ListView) map.findViewById(R.id.map_address_picker_list);
        // The "add" row comes first, so the two saved addresses are rows 1 and 2 and the selected
        // address 0 is row 1.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(GarreRoApplication.getAppContext().getString(R.string.ma_add_address), text(row(list, 0), R.id.map_address_item_line1));
        assertEquals(Icon.CHECK, ((CNIcon) row(list, 1).findViewById(R.id.map_address_item_icon)).getIcon());
        assertEquals("2400 E 7th St", text(row(list, 2), R.id.map_address_item_line1));
        assertEquals("Austin,  TX 78702", text(row(list, 2), R.id.map_address_item_line2));

        // the East Austin address: geocoded, nearest East Cesar Chavez
        list.performItemClick(row(list, 2), 2, 2);
        // The geocoded East Austin point is nearest East Cesar Chavez, so the wait lasts until the
        // pager reaches page 1.
        AppTestSupport.idleUntil(() -> map.mViewPager.getCurrentItem() == 1);
        idle();
        assertEquals("2400 E 7th St", text(map, R.id.map_address_selection_line1));
        assertEquals("MONDAY 11:00 am - 3:00 pm", hours(map, 0));   // East Cesar Chavez's pickup hours
        assertEquals(Arrays.asList(EAST_CESAR_CHAVEZ, EAST_SIDE), pins(map, R.id.map));
        map.findViewById(R.id.map_use_location_wrapper).performClick();
        hub.receiveResult(map, 1);
        assertEquals("East Cesar Chavez", text(hub.activity, R.id.mh_location_name));
    }

    @Test
    public void deliveryOnlyLocationsShowTheirDeliveryAreas() throws Exception {
        // Port 0 lets the server take any free port; the app's API URL is pointed at it, and
        // finally stops it even when a check fails.
        OrderingServer server = OrderingServer.start(0, "src/test/resources/delivery-only-data.json");
        try {
            GarreRoApplication.getConfig().setProperty("garrero_api_url", server.getBaseUrl());
            hub = startHub();
            // the hub's map: the area of every location, no pins
            GoogleMap hubMap = googleMap(hub.activity, R.id.mh_map);
            // Delivery-only locations get no marker; each has a circle centered on its point with
            // radius 3000, and the hub also draws a four-point polygon.
            assertEquals(0, hubMap.getMarkers().size());
            assertEquals(new LatLng(30.2672, -97.7431), hubMap.getCircles().get(0).getCenter());
            assertEquals(3000, hubMap.getCircles().get(0).getRadius(), 0.01);
            assertEquals(4, hubMap.getPolygons().get(0).getPoints().size());

            // the map screen: the area of the location shown
            MapActivity map = openMap();
            GoogleMap googleMap = googleMap(map, R.id.map);
            // On the map screen only the shown location's circle is drawn, with no pins and no
            // polygon.
            assertEquals(0, googleMap.getMarkers().size());
            assertEquals(1, googleMap.getCircles().size());
            assertEquals(3000, googleMap.getCircles().get(0).getRadius(), 0.01);
            assertEquals(0, googleMap.getPolygons().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void openingHeightAnimationSpansTheMeasuredHeightOfACollapsedView() {
        LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
        View picker = new View(parent.getContext());
        picker.setMinimumHeight(120);
        // The layout height is 0 and the minimum height 120, so the range of 120 comes from the
        // measured height, not the collapsed one.
        parent.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        assertEquals(120, new HeightAnimation(picker, true).getRange());
    }

    @Test
    public void hubOffersTheLocationCloserToTheDevice() {
        // The device is placed before the hub starts, so the hub compares locations with it as it
        // opens.
        deviceAt(EAST_SIDE);
        hub = startHub();
        // The hub still selects the first restaurant and only offers the closer one in the status
        // bar.
        assertEquals("South Congress", text(hub.activity, R.id.mh_location_name));
        assertEquals("There is a location closer to you. Tap to switch.", text(hub.activity, R.id.mh_delivery_status));

        // Tapping the status bar switches to the nearest location and changes the status text.
        hub.activity.findViewById(R.id.mh_delivery_status_bar).performClick();
        idle();
        assertEquals("East Cesar Chavez", text(hub.activity, R.id.mh_location_name));
        assertEquals("Nearest location (less than a mile away)", text(hub.activity, R.id.mh_delivery_status));
    }
}
