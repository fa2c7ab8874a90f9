/*
 * Builds a restaurant's delivery and pickup schedules from a JSON object and answers which time
 * ranges apply to a given java.util.Calendar weekday. The JSON constructor fills four arrays: two
 * "display" arrays built from entries keyed by weekday name, and two arrays built from date-keyed
 * entries whose dates are turned into English weekday names. Each range inside a day becomes one
 * CNRestaurantHours. The weekday lookups filter the date-derived arrays, while the plain getters
 * return the display arrays.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNRestaurantHoursCollective {
    /**
     * Gson field names; the JSON constructor fills these fields directly and does not use these
     * names.
     */
    @SerializedName("display_delivery_hours")
    private CNRestaurantHours[] displayDeliveryHours;
    @SerializedName("delivery_hours")
    private CNRestaurantHours[] deliveryHours;
    @SerializedName("pickup_hours")
    private CNRestaurantHours[] pickUpHours;
    @SerializedName("display_pickup_hours")
    private CNRestaurantHours[] displayPickUpHours;

    /**
     * Both "delivery" and "pickup" are optional, as are their "display_hours" and "hours" arrays.
     * An empty array is treated the same as an absent one. On return all four arrays are non-null,
     * so the lookup methods can loop over them without null checks.
     */
    public CNRestaurantHoursCollective(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("delivery") && !jsonObject.isNull("delivery")) {
            JSONObject delivery = jsonObject.getJSONObject("delivery");
            // has() only checks that the key exists; if its value is not an array, getJSONArray
            // throws and construction fails.
            if (delivery.has("display_hours") && delivery.getJSONArray("display_hours").length() > 0) {
                this.displayDeliveryHours = createCollection(delivery.getJSONArray("display_hours"));
            }
            if (delivery.has("hours") && delivery.getJSONArray("hours").length() > 0) {
                this.deliveryHours = createHourCollection(delivery.getJSONArray("hours"));
            }
        }

        if (jsonObject.has("pickup") && !jsonObject.isNull("pickup")) {
            JSONObject pickup = jsonObject.getJSONObject("pickup");
            if (pickup.has("display_hours") && pickup.getJSONArray("display_hours").length() > 0) {
                this.displayPickUpHours = createCollection(pickup.getJSONArray("display_hours"));
            }
            if (pickup.has("hours") && pickup.getJSONArray("hours").length() > 0) {
                this.pickUpHours = createHourCollection(pickup.getJSONArray("hours"));
            }
        }

        // Eliminate nulls
        if (this.displayPickUpHours == null) {
            this.displayPickUpHours = new CNRestaurantHours[0];
        }
        if (this.displayDeliveryHours == null) {
            this.displayDeliveryHours = new CNRestaurantHours[0];
        }
        if (this.deliveryHours == null) {
            this.deliveryHours = new CNRestaurantHours[0];
        }
        if (this.pickUpHours == null) {
            this.pickUpHours = new CNRestaurantHours[0];
        }
    }

    /**
     * Flattens day entries into one array, one element per range. For example, a day with two
     * "ranges" adds two elements that share the same "dow". Each entry must have "dow" and
     * "ranges", and each range must have "to" and "from", or a JSONException is thrown.
     */
    private CNRestaurantHours[] createCollection(JSONArray jsonArray) throws JSONException {
        ArrayList<CNRestaurantHours> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dayOfTheWeek = jsonArray.getJSONObject(i);
            JSONArray timeRanges = dayOfTheWeek.getJSONArray("ranges");
            for (int j = 0; j < timeRanges.length(); j++) {
                JSONObject timeRange = timeRanges.getJSONObject(j);

                // Passes "to" before "from", in the order the CNRestaurantHours constructor takes
                // them.
                arrayList.add(new CNRestaurantHours(
                        dayOfTheWeek.getString("dow"),
                        timeRange.getString("to"),
                        timeRange.getString("from")
                ));
            }
        }
        return arrayList.toArray(new CNRestaurantHours[arrayList.size()]);
    }

    /**
     * Works like createCollection, but the weekday is derived from each entry's "yyyy-MM-dd"
     * "date" field instead of being read from a "dow" field.
     */
    private CNRestaurantHours[] createHourCollection(JSONArray jsonArray) throws JSONException {
        ArrayList<CNRestaurantHours> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject dayOfTheWeek = jsonArray.getJSONObject(i);
            JSONArray timeRanges = dayOfTheWeek.getJSONArray("ranges");

            String sDate = dayOfTheWeek.getString("date");
            // The output format uses Locale.US, so names are English (for example "Monday")
            // whatever the device locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dow = "";
            try {
                Date thisDate = simpleDateFormat.parse(sDate);
                dow = new SimpleDateFormat("EEEE", Locale.US).format(thisDate);
            } catch(ParseException pe) {
                // A date that cannot be parsed does not stop parsing; its ranges are still added,
                // with dow left at its initial value.
                pe.printStackTrace();
            }

            for (int j = 0; j < timeRanges.length(); j++) {
                JSONObject timeRange = timeRanges.getJSONObject(j);

                arrayList.add(new CNRestaurantHours(
                        dow,
                        timeRange.getString("to"),
                        timeRange.getString("from")
                ));
            }
        }

        return arrayList.toArray(new CNRestaurantHours[arrayList.size()]);
    }

    /**
     * Returns the field array itself, built from "display_hours", not the date-derived array that
     * the day lookups use.
     */
    public CNRestaurantHours[] getDeliveryHours() {
        return this.displayDeliveryHours;
    }

    public CNRestaurantHours[] getPickUpHours() {
        return this.displayPickUpHours;
    }

    /**
     * Returns a new array holding only the matching delivery ranges, or an empty array if none
     * match.
     */
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeek(int javaCalendarDayID) {
        ArrayList<CNRestaurantHours> hoursList = new ArrayList<>();
        for (int i = 0; i < deliveryHours.length; ++i) {
            if (deliveryHours[i].getJavaCalendarDayID() == javaCalendarDayID) {
                hoursList.add(this.deliveryHours[i]);
            }
        }

        // Sorting uses the comparator supplied by CNRestaurantHours, so the order is whatever that
        // comparator defines.
        if (hoursList.size() > 1) {
            Collections.sort(hoursList, CNRestaurantHours.getSorter());
        }

        return hoursList.toArray(new CNRestaurantHours[hoursList.size()]);
    }

    public CNRestaurantHours[] getDeliveryHoursForDayOfWeekAndPreviousDay(int javaCalendarDayID) {
        ArrayList<CNRestaurantHours> hoursList = new ArrayList<>();

        // A day ID of zero or less falls back to the fixed IDs 6 and 0 instead of the requested
        // day.
        int dayID = 6;
        int previousDayID = 0;
        if (javaCalendarDayID > 0) {
            dayID = javaCalendarDayID;
            // Wraps at the start of the week. Sunday (1) pairs with Saturday (7), and Tuesday (3)
            // pairs with Monday (2).
            previousDayID = (javaCalendarDayID == Calendar.SUNDAY) ? Calendar.SATURDAY : javaCalendarDayID - 1;
        }

        // Ranges from both days are merged into one list before sorting, so the caller gets one
        // ordered array.
        for (int i = 0; i < deliveryHours.length; ++i) {
            if (this.deliveryHours[i].getJavaCalendarDayID() == dayID ||
                    this.deliveryHours[i].getJavaCalendarDayID() == previousDayID) {
                hoursList.add(this.deliveryHours[i]);
            }
        }

        if (hoursList.size() > 1) {
            Collections.sort(hoursList, CNRestaurantHours.getSorter());
        }

        return hoursList.toArray(new CNRestaurantHours[hoursList.size()]);
    }

    /**
     * Pickup counterpart of getDeliveryHoursForDayOfWeek, filtering pickUpHours by the given
     * weekday ID.
     */
    public CNRestaurantHours[] getPickupHoursForDayOfWeek(int javaCalendarDayID) {
        ArrayList<CNRestaurantHours> hoursList = new ArrayList<>();
        for (int i = 0; i < pickUpHours.length; ++i) {
            if (pickUpHours[i].getJavaCalendarDayID() == javaCalendarDayID) {
                hoursList.add(this.pickUpHours[i]);
            }
        }

        if (hoursList.size() > 1) {
            Collections.sort(hoursList, CNRestaurantHours.getSorter());
        }

        return hoursList.toArray(new CNRestaurantHours[hoursList.size()]);
    }

    /**
     * Pickup counterpart of getDeliveryHoursForDayOfWeekAndPreviousDay, with the same fallback and
     * wrap rules.
     */
    public CNRestaurantHours[] getPickupHoursForDayOfWeekAndPreviousDay(int javaCalendarDayID) {
        ArrayList<CNRestaurantHours> hoursList = new ArrayList<>();

        int dayID = 6;
        int previousDayID = 0;
        if (javaCalendarDayID > 0) {
            dayID = javaCalendarDayID;
            previousDayID = (javaCalendarDayID == Calendar.SUNDAY) ? Calendar.SATURDAY : javaCalendarDayID - 1;
        }

        for (int i = 0; i < pickUpHours.length; ++i) {
            if (this.pickUpHours[i].getJavaCalendarDayID() == dayID ||
                    this.pickUpHours[i].getJavaCalendarDayID() == previousDayID) {
                hoursList.add(this.pickUpHours[i]);
            }
        }

        if (hoursList.size() > 1) {
            Collections.sort(hoursList, CNRestaurantHours.getSorter());
        }

        return hoursList.toArray(new CNRestaurantHours[hoursList.size()]);
    }

    /**
     * Sets none of the arrays, so they remain null unless assigned elsewhere, for example by Gson.
     */
    public CNRestaurantHoursCollective() {
    }
}
