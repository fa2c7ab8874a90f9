// Part of the stand-in for the GarreRo ordering API: prices and checks a cart body (AppShoppingCartController
// .createJsonObject) against the menu, promo codes, hours, lead times and delivery areas; answers the cart result
// that CNShoppingCartTotals.parseJson and CNShoppingCartValidation read.
package com.garrero.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Prices one cart request and collects every problem as an entry in errors instead of throwing.
 * check looks up the location first and returns with only that error if it is unknown. Otherwise
 * priceItems, applyPromo, findArea (delivery only), readTip and checkTime run in that order,
 * because the promo needs the subtotal, the tax needs the discount and the tip rule needs the
 * area. Amounts are kept as long cents and only become two-decimal dollars in toJson, whose status
 * is VALID only when errors is empty.
 */
final class Cart {

    final JsonArray errors = new JsonArray();
    JsonObject location;
    String method;
    JsonObject area;
    long subtotal, discount, tax, deliveryFee, tip;
    private final JsonArray discounts = new JsonArray();
    private double taxExact;
    private int itemCount;

    long total() {
        return subtotal - discount + tax + deliveryFee + tip;
    }

    void error(String code, String message, String field) {
        errors.add(OrderingServer.error(code, message, field));
    }

    /** Prices the cart and records everything that keeps it from being ordered. */
    static Cart check(Catalog catalog, OrderingServer.User user, JsonObject body) {
        Cart cart = new Cart();
        cart.location = catalog.location(OrderingServer.str(body, "restaurant_id"));
        if (cart.location == null) {
            cart.error("20921", "This location does not exist.", "restaurant_id");
            return cart;
        }
        cart.method = OrderingServer.str(body, "fulfill_method");
        JsonObject mode = "pickup".equals(cart.method) || "delivery".equals(cart.method) ? Catalog.mode(cart.location, cart.method) : null;
        if (mode == null) {
            cart.error("20921", cart.location.get("name").getAsString() + " does not offer " + cart.method + ".", "fulfill_method");
        }

        cart.priceItems(catalog.menuOf(cart.location), body.get("items"));
        cart.applyPromo(catalog, OrderingServer.str(body, "promo_code"));
        if ("delivery".equals(cart.method) && mode != null) {
            cart.findArea(user, body);
        }
        cart.readTip(mode, OrderingServer.str(body, "tip"));
        if (mode != null) {
            cart.checkTime(mode, OrderingServer.str(body, "when"));
        }
        return cart;
    }

    // ---------------------------------------------------------------------------------------------------------

    private void priceItems(Catalog.Menu menu, JsonElement itemsElement) {
        JsonArray items = itemsElement != null && itemsElement.isJsonArray() ? itemsElement.getAsJsonArray() : new JsonArray();
        Map<String, Long> taxableByRate = new HashMap<>();
        for (int index = 0; index < items.size(); index++) {
            JsonObject line = items.get(index).getAsJsonObject();
            String clientId = OrderingServer.str(line, "client_id");
            if (clientId == null || !clientId.matches("^id:[0-9]+$")) {
                clientId = "id:" + index;
            }
            JsonObject item = menu.items.get(OrderingServer.str(line, "id"));
            if (item != null && item.get("is_meta").getAsBoolean()) {
                String defaultId = item.getAsJsonObject("meta_item_details").getAsJsonObject("serving_size_group").get("default_id").getAsString();
                item = menu.items.get(defaultId);
            }
            if (item == null) {
                error(clientId, "This item is no longer available.", "items");
                continue;
            }
            int quantity = line.has("quantity") ? line.get("quantity").getAsInt() : 0;
            if (quantity < 1 || quantity > 99) {
                error(clientId, "The quantity of " + item.get("name").getAsString() + " must be between 1 and 99.", "items");
                continue;
            }
            long unit = cents(item.get("price"));
            long taxable = unit;
            String problem = null;
            Map<String, Integer> chosen = new HashMap<>();
            JsonArray allowed = item.getAsJsonArray("modifier_categories");
            JsonElement sent = line.get("modifier_categories");
            for (JsonElement element : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                JsonObject choice = element.getAsJsonObject();
                String categoryId = OrderingServer.str(choice, "id");
                JsonObject category = menu.modifierCategories.get(categoryId);
                if (category == null || !contains(allowed, categoryId)) {
                    problem = "An option of " + item.get("name").getAsString() + " is not offered.";
                    break;
                }
                for (JsonElement modifierId : choice.getAsJsonArray("modifiers")) {
                    JsonObject modifier = menu.modifiers.get(modifierId.getAsString());
                    if (modifier == null || !contains(category.getAsJsonArray("modifiers"), modifierId.getAsString())) {
                        problem = "The option " + category.get("name").getAsString() + " of " + item.get("name").getAsString() + " is not offered.";
                        break;
                    }
                    long price = cents(modifier.get("price"));
                    unit += price;
                    if (modifier.get("is_taxable").getAsBoolean()) {
                        taxable += price;
                    }
                    chosen.merge(categoryId, 1, Integer::sum);
                }
            }
            for (int i = 0; problem == null && i < allowed.size(); i++) {
                JsonObject category = menu.modifierCategories.get(allowed.get(i).getAsString());
                int count = chosen.getOrDefault(category.get("id").getAsString(), 0);
                int min = parseInt(category.get("min_qty"), 0);
                int max = parseInt(category.get("max_qty"), category.getAsJsonArray("modifiers").size());
                if (count < min) {
                    problem = String.format(Locale.US, "The option %s of %s needs %d choice(s).", category.get("name").getAsString(), item.get("name").getAsString(), min);
                } else if (count > max) {
                    problem = String.format(Locale.US, "The option %s of %s allows at most %d choice(s).", category.get("name").getAsString(), item.get("name").getAsString(), max);
                }
            }
            if (problem != null) {
                error(clientId, problem, "items");
                continue;
            }
            subtotal += unit * quantity;
            taxableByRate.merge(item.get("tax_rate").getAsString(), taxable * quantity, Long::sum);
            itemCount++;
        }
        for (Map.Entry<String, Long> entry : taxableByRate.entrySet()) {
            taxExact += entry.getValue() * Double.parseDouble(entry.getKey()) / 100.0;
        }
    }

    private void applyPromo(Catalog catalog, String code) {
        if (code != null && !code.trim().isEmpty()) {
            JsonObject promo = catalog.promo(code);
            if (promo == null) {
                JsonObject error = OrderingServer.error("35001", "The promo code " + code + " is not valid.", "promo_code");
                error.addProperty("value", code);
                errors.add(error);
            } else if (subtotal < cents(promo.get("min_subtotal"))) {
                JsonObject error = OrderingServer.error("35001", "The promo code " + code + " needs a subtotal of at least $"
                        + money(cents(promo.get("min_subtotal"))) + ".", "promo_code");
                error.addProperty("value", code);
                errors.add(error);
            } else {
                if ("percent".equals(promo.get("type").getAsString())) {
                    discount = Math.round(subtotal * promo.get("value").getAsDouble() / 100.0);
                } else {
                    discount = Math.min(subtotal, cents(promo.get("value")));
                }
                JsonObject line = new JsonObject();
                line.addProperty("id", "promo-" + promo.get("code").getAsString());
                line.addProperty("name", promo.get("name").getAsString());
                line.addProperty("description", promo.get("description").getAsString());
                line.add("amount", money(discount));
                line.addProperty("taxed", false);
                line.addProperty("type", "promo_code");
                discounts.add(line);
            }
        }
        // the discount lowers the taxed amount in proportion
        double share = subtotal == 0 ? 0 : (double) (subtotal - discount) / subtotal;
        tax = Math.round(taxExact * share);
    }

    private void findArea(OrderingServer.User user, JsonObject body) {
        JsonObject customer = body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : new JsonObject();
        JsonElement delivery = customer.get("delivery");
        JsonElement address = delivery != null && delivery.isJsonObject() ? delivery.getAsJsonObject().get("address") : null;
        if (address == null || !address.isJsonObject()) {
            error("30100", "Please choose a delivery address.", "address");
            return;
        }
        double[] point = OrderingServer.pointOf(user, address.getAsJsonObject());
        area = point == null ? null : Catalog.areaAt(location, point[0], point[1]);
        if (area == null) {
            error("30100", "This address is outside the delivery area of " + location.get("name").getAsString() + ".", "address");
        } else {
            deliveryFee = cents(area.get("delivery_fee"));
        }
    }

    private void readTip(JsonObject mode, String text) {
        tip = text == null ? 0 : cents(text);
        if (tip < 0) {
            tip = 0;
            error("20921", "The tip is not a valid amount.", "tip");
            return;
        }
        boolean allowed = mode == null || mode.getAsJsonObject("tip").get("allows_tip").getAsBoolean();
        if (area != null) {
            allowed = area.get("allows_tip").getAsBoolean();
        }
        if (tip > 0 && !allowed) {
            tip = 0;
            error("20921", "Tips are not taken for " + method + " at " + location.get("name").getAsString() + ".", "tip");
        }
    }

    private void checkTime(JsonObject mode, String whenText) {
        Calendar when = null;
        if (whenText != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
            format.setLenient(false);
            try {
                when = Calendar.getInstance();
                when.setTime(format.parse(whenText));
            } catch (ParseException e) {
                error("20921", "The requested time is not valid.", "when");
                return;
            }
        }
        String reason = Catalog.closedReason(location, method, mode, when);
        if (reason != null) {
            error("30200", Character.toUpperCase(reason.charAt(0)) + reason.substring(1), "when");
        }
    }

    boolean isEmpty() {
        return itemCount == 0;
    }

    // ---------------------------------------------------------------------------------------------------------

    /** The cart result: totals (subtotal after discounts), discounts, errors, area and status. */
    JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("subtotal", money(subtotal - discount));
        json.add("pre_discount", money(subtotal));
        json.add("tip", money(tip));
        json.add("tax_amt", money(tax));
        json.add("delivery_fee", money(deliveryFee));
        json.add("total", money(total()));
        json.add("total_due", money(total()));
        json.addProperty("fulfill_method", method);
        json.add("misc_fee", null);
        json.add("discounts", discounts);
        json.add("credits", new JsonArray());
        json.add("errors", errors);
        json.add("area", area == null ? new JsonObject() : Catalog.areaJson(area));
        json.addProperty("status", errors.size() == 0 ? "VALID" : "INVALID");
        return json;
    }

    static long cents(JsonElement amount) {
        return amount == null || amount.isJsonNull() ? 0 : cents(amount.getAsString());
    }

    /** An amount of dollars ("12.5", "$12.50") in cents; -1 when it is not an amount. */
    static long cents(String amount) {
        try {
            return new BigDecimal(amount.replace("$", "").trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return -1;
        }
    }

    static JsonPrimitive money(long cents) {
        return new JsonPrimitive(BigDecimal.valueOf(cents, 2));
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement element : ids) {
            if (element.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static int parseInt(JsonElement value, int fallback) {
        try {
            return Integer.parseInt(value.getAsString());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
