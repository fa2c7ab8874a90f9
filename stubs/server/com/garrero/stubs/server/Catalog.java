// Part of the stand-in for the GarreRo ordering API: the restaurant data (locations, hours, delivery areas, menus,
// promo codes) read from the data file, served in the shapes CNRestaurants and CNMenus parse.
package com.garrero.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Loads the restaurant data file once into lookup maps: locations, menus, promo codes under their
 * upper-cased code, declined card numbers and ZIP centres. It then answers the lookups that the
 * server and Cart need. restaurantsJson serves deep copies of the locations, with menu_id and
 * delivery_areas replaced by app-shaped maps and weekly display_hours turned into dated hours for
 * the next seven days. closedReason checks a requested time against the lead times and weekly
 * ranges, and areaAt returns the first radius or polygon delivery area that holds a point.
 * ZIP_POINTS is static, so every Catalog loaded in one JVM adds to the same map.
 */
final class Catalog {

    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int DAYS_AHEAD = 7;

    final String company;
    private final Map<String, JsonObject> locations = new HashMap<>();
    private final JsonArray locationOrder;
    private final Map<String, Menu> menus = new HashMap<>();
    private final Map<String, JsonObject> promoCodes = new HashMap<>();
    final Set<String> declinedCards = new HashSet<>();
    // where an address given without coordinates lies: the centre of its ZIP code (the real API geocodes it)
    private static final Map<String, double[]> ZIP_POINTS = new HashMap<>();

    Catalog(Path dataFile) throws IOException {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        company = root.get("company").getAsString();
        locationOrder = root.getAsJsonArray("locations");
        for (JsonElement location : locationOrder) {
            locations.put(location.getAsJsonObject().get("id").getAsString(), location.getAsJsonObject());
        }
        for (JsonElement menu : root.getAsJsonArray("menus")) {
            menus.put(menu.getAsJsonObject().get("id").getAsString(), new Menu(menu.getAsJsonObject()));
        }
        for (JsonElement promo : root.getAsJsonArray("promo_codes")) {
            promoCodes.put(promo.getAsJsonObject().get("code").getAsString().toUpperCase(Locale.US), promo.getAsJsonObject());
        }
        for (JsonElement card : root.getAsJsonArray("declined_cards")) {
            declinedCards.add(card.getAsString());
        }
        if (root.has("zip_points")) {
            for (Map.Entry<String, JsonElement> zip : root.getAsJsonObject("zip_points").entrySet()) {
                JsonArray point = zip.getValue().getAsJsonArray();
                ZIP_POINTS.put(zip.getKey(), new double[] {point.get(0).getAsDouble(), point.get(1).getAsDouble()});
            }
        }
    }

    /** The centre of a ZIP code of the data file (the first five digits count), or null. */
    static double[] zipPoint(String zip) {
        return zip == null || zip.trim().length() < 5 ? null : ZIP_POINTS.get(zip.trim().substring(0, 5));
    }

    JsonObject location(String id) {
        return id == null ? null : locations.get(id);
    }

    Menu menuOf(JsonObject location) {
        return menus.get(location.get("menu_id").getAsString());
    }

    JsonObject promo(String code) {
        return promoCodes.get(code.trim().toUpperCase(Locale.US));
    }

    /** The fulfillment block ("pickup" or "delivery") of a location, or null when it does not offer it. */
    static JsonObject mode(JsonObject location, String method) {
        JsonObject fulfillment = location.getAsJsonObject("fulfillment");
        JsonElement mode = fulfillment.get(method);
        return mode == null || mode.isJsonNull() ? null : mode.getAsJsonObject();
    }

    // ---------------------------------------------------------------------------------------------------------
    // GET /restaurants: the data file's locations without their private keys, with dated hours for the days ahead.

    JsonObject restaurantsJson() {
        JsonArray served = new JsonArray();
        for (JsonElement element : locationOrder) {
            JsonObject location = element.getAsJsonObject().deepCopy();
            JsonArray areas = location.getAsJsonArray("delivery_areas");
            location.remove("delivery_areas");
            location.remove("menu_id");
            JsonArray maps = new JsonArray();
            for (JsonElement area : areas) {
                JsonObject map = new JsonObject();
                String type = area.getAsJsonObject().get("type").getAsString();
                map.addProperty("type", type);
                if ("radius".equals(type)) {
                    // the data file's radius is in meters, the app reads miles
                    map.addProperty("radius", area.getAsJsonObject().get("radius").getAsDouble() / 1609.344);
                    map.add("center", area.getAsJsonObject().get("center"));
                } else {
                    map.add("points", area.getAsJsonObject().get("points"));
                }
                maps.add(map);
            }
            location.add("delivery_only_maps", maps);
            for (String method : new String[] {"pickup", "delivery"}) {
                JsonObject mode = mode(location, method);
                if (mode != null) {
                    mode.add("hours", datedHours(mode.getAsJsonArray("display_hours")));
                }
            }
            served.add(location);
        }
        JsonObject root = new JsonObject();
        root.addProperty("name", company);
        root.add("locations", served);
        return root;
    }

    private static JsonArray datedHours(JsonArray weekly) {
        JsonArray hours = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS_AHEAD; i++) {
            JsonArray ranges = rangesOn(weekly, day);
            if (ranges.size() > 0) {
                JsonObject dated = new JsonObject();
                dated.addProperty("date", format.format(day.getTime()));
                dated.add("ranges", ranges.deepCopy());
                hours.add(dated);
            }
            day.add(Calendar.DATE, 1);
        }
        return hours;
    }

    private static JsonArray rangesOn(JsonArray weekly, Calendar day) {
        String dow = DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
        for (JsonElement entry : weekly) {
            if (dow.equals(entry.getAsJsonObject().get("dow").getAsString())) {
                return entry.getAsJsonObject().getAsJsonArray("ranges");
            }
        }
        return new JsonArray();
    }

    // ---------------------------------------------------------------------------------------------------------
    // Opening hours and lead times

    /**
     * Checks the requested time of an order (null = as soon as possible) against the weekly hours of the
     * fulfillment mode and the lead times; returns why it cannot be taken, or null when it can.
     */
    static String closedReason(JsonObject location, String method, JsonObject mode, Calendar when) {
        Calendar now = Calendar.getInstance();
        Calendar time = when == null ? now : when;
        String name = location.get("name").getAsString();
        if (when != null) {
            JsonElement orderAhead = location.get("order_ahead");
            if (orderAhead == null || orderAhead.isJsonNull()) {
                return name + " does not take orders for later.";
            }
            int minLead = 0;
            JsonElement modeAhead = mode.get("order_ahead");
            if (modeAhead != null && !modeAhead.isJsonNull()) {
                minLead = modeAhead.getAsJsonObject().get("min_lead_time").getAsInt();
            }
            // the app asks for the start of a 15 minute window
            if (minutesBetween(now, when) + 15 < minLead) {
                return String.format(Locale.US, "%s orders at %s need at least %d minutes' notice.", method, name, minLead);
            }
            JsonElement maxLead = orderAhead.getAsJsonObject().get("max_lead_time");
            if (maxLead != null && !maxLead.isJsonNull() && minutesBetween(now, when) > maxLead.getAsInt()) {
                return String.format(Locale.US, "%s takes orders at most %d days ahead.", name, maxLead.getAsInt() / 1440);
            }
        }
        int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        for (JsonElement range : rangesOn(mode.getAsJsonArray("display_hours"), time)) {
            int from = minuteOfDay(range.getAsJsonObject().get("from").getAsString());
            int to = minuteOfDay(range.getAsJsonObject().get("to").getAsString());
            if (minute >= from && minute < to) {
                return null;
            }
        }
        return String.format(Locale.US, "%s is closed for %s at the requested time.", name, method);
    }

    private static long minutesBetween(Calendar from, Calendar to) {
        return (to.getTimeInMillis() - from.getTimeInMillis()) / 60000L;
    }

    private static int minuteOfDay(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Delivery areas: a radius in meters around a center, or a polygon of [lat, lng] points

    /** The first delivery area of the location that holds the point, or null. */
    static JsonObject areaAt(JsonObject location, double lat, double lng) {
        for (JsonElement element : location.getAsJsonArray("delivery_areas")) {
            JsonObject area = element.getAsJsonObject();
            if ("radius".equals(area.get("type").getAsString())) {
                JsonArray center = area.getAsJsonArray("center");
                if (meters(lat, lng, center.get(0).getAsDouble(), center.get(1).getAsDouble()) <= area.get("radius").getAsDouble()) {
                    return area;
                }
            } else if (inPolygon(area.getAsJsonArray("points"), lat, lng)) {
                return area;
            }
        }
        return null;
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean inPolygon(JsonArray points, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            double latI = points.get(i).getAsJsonArray().get(0).getAsDouble();
            double lngI = points.get(i).getAsJsonArray().get(1).getAsDouble();
            double latJ = points.get(j).getAsJsonArray().get(0).getAsDouble();
            double lngJ = points.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((latI > lat) != (latJ > lat) && lng < (lngJ - lngI) * (lat - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The area as the app reads it: {id, managed_delivery_id, allows_tip}. */
    static JsonObject areaJson(JsonObject area) {
        JsonObject json = new JsonObject();
        json.addProperty("id", area.get("id").getAsString());
        JsonElement managed = area.get("managed_delivery_id");
        if (managed != null && !managed.isJsonNull()) {
            json.addProperty("managed_delivery_id", managed.getAsString());
        }
        json.addProperty("allows_tip", area.get("allows_tip").getAsBoolean());
        return json;
    }

    // ---------------------------------------------------------------------------------------------------------

    /** A menu in the API2 shape, served as it is and indexed for pricing carts. */
    static final class Menu {
        final JsonObject json;
        final Map<String, JsonObject> items = new HashMap<>();
        final Map<String, JsonObject> modifierCategories = new HashMap<>();
        final Map<String, JsonObject> modifiers = new HashMap<>();

        Menu(JsonObject json) {
            this.json = json;
            for (JsonElement category : json.getAsJsonArray("menu_categories")) {
                for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                    items.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
                }
            }
            for (JsonElement category : json.getAsJsonArray("modifier_categories")) {
                modifierCategories.put(category.getAsJsonObject().get("id").getAsString(), category.getAsJsonObject());
            }
            for (JsonElement modifier : json.getAsJsonArray("modifiers")) {
                modifiers.put(modifier.getAsJsonObject().get("id").getAsString(), modifier.getAsJsonObject());
            }
        }
    }
}
