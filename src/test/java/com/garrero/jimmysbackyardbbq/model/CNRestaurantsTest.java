/*
 * Builds one restaurant location as JSON and checks what CNRestaurants.loadRestaurants reads from
 * it: opening hours filed by weekday, tip settings, lead times and delivery-only areas. location()
 * takes the pickup and delivery fulfillment objects, or JSONObject.NULL for a missing one, while
 * fulfillment() gives each one opening hours on the MONDAY date, its tip settings and its own
 * minimum lead time. load() wraps the location in a root object and asserts that exactly one
 * restaurant comes out.
 */
package com.garrero.jimmysbackyardbbq.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CNRestaurantsTest {

    // 2030-01-07 is a Monday
    private static final String MONDAY = "2030-01-07";

    /**
     * One opening day with a single range, giving times as "HH:mm" strings.
     */
    private static JSONObject hours(String date, String from, String to) throws JSONException {
        JSONObject range = new JSONObject().put("from", from).put("to", to);
        return new JSONObject().put("date", date).put("ranges", new JSONArray().put(range));
    }

    private static JSONObject fulfillment(boolean allowsTip, JSONArray rates, int minLeadTime) throws JSONException {
        return new JSONObject()
                .put("hours", new JSONArray().put(hours(MONDAY, "11:00", "21:30")))
                .put("tip", new JSONObject().put("allows_tip", allowsTip).put("suggested_rates", rates))
                .put("order_ahead", new JSONObject().put("min_lead_time", minLeadTime));
    }

    private static JSONObject location(Object pickup, Object delivery) throws JSONException {
        JSONObject address = new JSONObject()
                .put("id", 1).put("name", "Uptown").put("address_string", "1 Main St")
                .put("street_address1", "1 Main St").put("street_address2", "")
                .put("city", "Minneapolis").put("state", "MN").put("zip", "55401")
                .put("country", "USA").put("country_alpha2", "US")
                .put("formatted_address", "1 Main St, Minneapolis, MN 55401")
                .put("latitude", 44.98).put("longitude", -93.27);
        // The location's own order_ahead minimum lead time of 15 differs from those of its
        // fulfillments, so the lead-time test shows which one wins.
        return new JSONObject()
                .put("id", 7).put("name", "Uptown").put("phone", "6125550100")
                .put("display_properties", new JSONObject()
                        .put("enable_special_instructions", false).put("menu_disclaimer", JSONObject.NULL))
                .put("is_post_pay", false)
                .put("address", address)
                .put("fulfillment", new JSONObject().put("pickup", pickup).put("delivery", delivery))
                .put("order_ahead", new JSONObject().put("min_lead_time", 15).put("max_lead_time", 7200))
                .put("payment_processor_id", "pp-1");
    }

    private static CNRestaurant load(JSONObject location) throws JSONException {
        JSONObject root = new JSONObject()
                .put("name", "Jimmy's Backyard BBQ")
                .put("locations", new JSONArray().put(location));
        CNRestaurants restaurants = new CNRestaurants();
        restaurants.loadRestaurants(root.toString());
        assertEquals(1, restaurants.size());
        return restaurants.get(0);
    }

    @Test
    public void hoursAreFiledUnderTheWeekdayOfTheirDate() throws JSONException {
        CNRestaurant restaurant = load(location(fulfillment(true, new JSONArray(), 20), JSONObject.NULL));

        // Hours are looked up by the Calendar weekday of their date. The range 11:00–21:30 must
        // come back with hour and minute intact, and Tuesday, which has no date, comes back empty.
        CNRestaurantHours[] monday = restaurant.getPickupHoursForDayOfWeek(Calendar.MONDAY);
        assertEquals(1, monday.length);
        Calendar from = Calendar.getInstance();
        from.setTime(monday[0].getFrom());
        Calendar to = Calendar.getInstance();
        to.setTime(monday[0].getTo());
        assertEquals(11, from.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, from.get(Calendar.MINUTE));
        assertEquals(21, to.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, to.get(Calendar.MINUTE));
        assertEquals(0, restaurant.getPickupHoursForDayOfWeek(Calendar.TUESDAY).length);
    }

    @Test
    public void hoursAreFiledUnderTheirWeekdayWhateverTheDeviceLanguage() throws JSONException {
        Locale deviceLocale = Locale.getDefault();
        // Sets the French locale and then restores the device locale in finally, even if loading
        // fails. Monday must be found whatever the locale, so the weekday cannot depend on the
        // language's day names.
        Locale.setDefault(Locale.FRANCE);
        try {
            CNRestaurant restaurant = load(location(fulfillment(true, new JSONArray(), 20), JSONObject.NULL));
            assertEquals(1, restaurant.getPickupHoursForDayOfWeek(Calendar.MONDAY).length);
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void sundayWithThePreviousDayTakesInSaturday() throws JSONException {
        JSONObject pickup = fulfillment(true, new JSONArray(), 20);
        JSONObject delivery = fulfillment(true, new JSONArray(), 45);
        for (JSONObject fulfillment : new JSONObject[] {pickup, delivery}) {
            // Saturday's range runs to 23:59, which is why a Sunday lookup that includes the
            // previous day must return both ranges, 2 in total.
            fulfillment.getJSONArray("hours").put(hours("2030-01-05", "18:00", "23:59"))   // Saturday
                    .put(hours("2030-01-06", "11:00", "20:00"));                           // Sunday
        }
        CNRestaurant restaurant = load(location(pickup, delivery));

        assertEquals(2, restaurant.getPickupHoursForDayOfWeekAndPreviousDay(Calendar.SUNDAY).length);
        assertEquals(2, restaurant.getDeliveryHoursForDayOfWeekAndPreviousDay(Calendar.SUNDAY).length);
    }

    @Test
    public void tipSettingsComeFromEachFulfillment() throws JSONException {
        // An empty suggested_rates list gives the defaults 10, 15, 20 and 25, while a given list
        // is kept as sent. The list is kept even when tipping is turned off.
        JSONArray rates = new JSONArray().put(5).put(10).put(15).put(20);
        CNRestaurant restaurant = load(location(
                fulfillment(true, new JSONArray(), 20),
                fulfillment(false, rates, 45)));

        assertTrue(restaurant.isPickupHasTip());
        assertArrayEquals(new int[]{10, 15, 20, 25}, restaurant.getPickupCustomTipValues());
        assertFalse(restaurant.isDeliveryHasTip());
        assertArrayEquals(new int[]{5, 10, 15, 20}, restaurant.getDeliveryCustomTipValues());
    }

    @Test
    public void leadTimesComeFromEachFulfillment() throws JSONException {
        CNRestaurant restaurant = load(location(
                fulfillment(true, new JSONArray(), 20),
                fulfillment(true, new JSONArray(), 45)));

        // Each order type takes the minimum lead time of its own fulfillment (20 and 45), not the
        // location's 15.
        assertEquals(20, restaurant.getMinLeadTimeForOrderType(CNOrderType.PICK_UP));
        assertEquals(45, restaurant.getMinLeadTimeForOrderType(CNOrderType.DELIVERY));
    }

    @Test
    public void restaurantWithoutDeliveryHoursHasNoDelivery() throws JSONException {
        CNRestaurant restaurant = load(location(fulfillment(true, new JSONArray(), 20), JSONObject.NULL));

        // A null delivery fulfillment means no delivery, and the delivery-only flag stays 0.
        assertFalse(restaurant.getHasDelivery());
        assertEquals(0, restaurant.getDeliveryOnly());
    }

    @Test
    public void deliveryOnlyRestaurantReadsItsRadiusArea() throws JSONException {
        JSONObject location = location(JSONObject.NULL, fulfillment(true, new JSONArray(), 45));
        location.put("delivery_only_maps", new JSONArray().put(new JSONObject()
                .put("type", "radius").put("radius", 8000.5)
                .put("center", new JSONArray().put(44.98).put(-93.27))));

        CNRestaurant restaurant = load(location);

        assertTrue(restaurant.getHasDelivery());
        assertEquals(1, restaurant.getDeliveryOnly());
        // A radius area is flattened into the array as the type code 1, then the radius, then the
        // center's latitude and longitude.
        assertArrayEquals(new double[]{1, 8000.5, 44.98, -93.27}, restaurant.getDeliveryOnlyArray(), 0.0);
    }

    @Test
    public void deliveryOnlyRestaurantReadsItsPolygonArea() throws JSONException {
        JSONObject location = location(JSONObject.NULL, fulfillment(true, new JSONArray(), 45));
        JSONArray points = new JSONArray()
                .put(new JSONArray().put(44.0).put(-93.0))
                .put(new JSONArray().put(45.0).put(-93.0))
                .put(new JSONArray().put(45.0).put(-94.0));
        location.put("delivery_only_maps", new JSONArray().put(new JSONObject()
                .put("type", "polygon").put("points", points)));

        CNRestaurant restaurant = load(location);

        assertEquals(1, restaurant.getDeliveryOnly());
        // A polygon area is flattened as the type code 2 followed by each point's latitude and
        // longitude in order, so 3 points give 7 values.
        assertArrayEquals(new double[]{2, 44.0, -93.0, 45.0, -93.0, 45.0, -94.0},
                restaurant.getDeliveryOnlyArray(), 0.0);
    }
}
