/*
 * Measures great-circle distances in miles and finds which restaurant from the app data controller
 * lies nearest a given point. indexOfClosestRestaurant scans the restaurant array through
 * distanceTo, which turns a missing restaurant or address into Double.MAX_VALUE, and
 * isClosestRestaurant checks one index against that scan's winner.
 */
package com.garrero.jimmysbackyardbbq.util;

import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNRestaurant;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.google.android.gms.maps.model.LatLng;

/*
 * Distances between a place and the restaurants.
 *
 */
public class DistanceMeasurer {

    /**
     * Mean Earth radius in miles; results scale with it, so switching units means changing only
     * this value.
     */
    private static final double EARTH_RADIUS_MILES = 3958.75;

    // great-circle distance in miles (haversine)
    public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double a = sinLat * sinLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sinLng * sinLng;
        // c is the central angle in radians; for points one degree of latitude apart, a ≈
        // 7.615e-5, c ≈ 0.017453 and the result is about 69.09 miles.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_MILES * c;
    }

    // index of the restaurant closest to the place, -1 if there is none
    public static int indexOfClosestRestaurant(LatLng latLng) {
        CNRestaurant[] restaurants = AppDataController.getInstance().getRestaurants();
        int closest = -1;
        double closestDistance = Double.MAX_VALUE;

        if (latLng == null || restaurants == null) {
            return closest;
        }

        for (int i = 0; i < restaurants.length; i++) {
            double distance = distanceTo(latLng, restaurants[i]);
            // A strict comparison keeps the lower index on ties, and entries with no address
            // (MAX_VALUE) can never win, so if every entry lacks one the result stays -1.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = i;
            }
        }
        return closest;
    }

    // whether no other restaurant is closer to the place than the one at the index
    public static boolean isClosestRestaurant(LatLng latLng, int index) {
        CNRestaurant[] restaurants = AppDataController.getInstance().getRestaurants();
        int closest = indexOfClosestRestaurant(latLng);

        // A null place or restaurant array already gives -1, so the length check is never reached
        // with a null array.
        if (closest == -1 || index < 0 || index >= restaurants.length) {
            return false;
        }
        // Uses <= so a restaurant tied with the winner also counts as closest.
        return distanceTo(latLng, restaurants[index]) <= distanceTo(latLng, restaurants[closest]);
    }

    private static double distanceTo(LatLng latLng, CNRestaurant restaurant) {
        CNRestaurantAddress address = (restaurant != null) ? restaurant.getAddress() : null;
        if (address == null) {
            return Double.MAX_VALUE;
        }
        return distFrom(latLng.latitude, latLng.longitude, address.getLatitude(), address.getLongitude());
    }
}
