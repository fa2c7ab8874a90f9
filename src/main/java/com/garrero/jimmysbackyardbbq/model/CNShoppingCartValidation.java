/*
 * Collects a cart validation result: the delivery area, the totals, a status string and a list of
 * error code and message pairs. Each code can also carry field or value details. parseErrors and
 * parseDeliveryArea fill this state from org.json input. The query methods answer questions about
 * the error codes, mostly through the map that getErrors builds from the errors array.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController.CartErrorCodes;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNShoppingCartValidation {
    @SerializedName("area")
    private CNDeliveryArea area;

    /**
     * Each row holds a code followed by its message, as parseErrors writes them.
     */
    @SerializedName("errors")
    private String[][] errors;
    @SerializedName("items")
    private CNShoppingCartTotals totals;

    private String status;

    /**
     * Extra details keyed by error code, stored only for errors that carried a field or value; a
     * repeated code keeps the last entry.
     */
    private HashMap<String, ExtraErrorData> errorExtra = new HashMap<String, ExtraErrorData>();

    /**
     * Starts with empty totals so getOrderId works before any totals are set.
     */
    public CNShoppingCartValidation() {
        totals = new CNShoppingCartTotals();
    }

    public CNDeliveryArea getArea() {
        return area;
    }


    public boolean hasErrors() {
        if (errors != null && errors.length > 0) {
            return true;
        }
        return false;
    }

    public CNShoppingCartTotals getTotals() {
        return totals;
    }

    /**
     * Builds a fresh map on every call; a repeated code keeps its last message.
     */
    public HashMap<String, String> getErrors() {
        HashMap<String, String> errorsHash = new HashMap<String, String>();

        if (errors != null) {
            for (String[] err : errors) {
                errorsHash.put(err[0], err[1]);
            }
        }
        return errorsHash;
    }

    /**
     * Inclusive numeric range check: with from "100" and to "199", codes "150" and "199" match.
     * Every code and both bounds go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException. No errors gives false.
     */
    public boolean hasErrorInRange(String from, String to) {
        boolean inRange = false;
        if (errors != null) {
            for (String error_key : this.getErrors().keySet()) {
                int start = Integer.parseInt(from);
                int end = Integer.parseInt(to);
                int code = Integer.parseInt(error_key);
                if (code >= start && code <= end) {
                    inRange = true;
                    break;
                }
            }
        }
        return inRange;
    }

    /**
     * Matches either an error code or the field named in an error's extra data, so a field name
     * works in place of a code. When errors is null, both checks are skipped.
     */
    public boolean hasError(String errorCode) {
        boolean has = false;
        if (errors != null) {
            for (String[] err : errors) {
                if (err[0].equals(errorCode)) {
                    has = true;
                    break;
                }
            }

            for (String key : errorExtra.keySet()) {
                if (errorCode.equals(errorExtra.get(key).field)) {
                    has = true;
                    break;
                }
            }
        }
        return has;
    }

    /**
     * Uses String.matches, so the whole code must fit: "36.*" matches "36001", but "36" does not.
     */
    public boolean hasErrorRegex(String regex) {
        boolean fits = false;
        if (errors != null) {
            for (String[] err : errors) {
                if (err[0].matches(regex)) {
                    fits = true;
                    break;
                }
            }
        }
        return fits;
    }

    /**
     * Joins the messages with a comma and newline and no trailing separator, so two errors give
     * "first, \nsecond". Code 20921 shows a fixed prompt instead of its message. Order follows
     * HashMap iteration, not the server's order.
     */
    public String getErrorMessage() {
        String lineBreak = ", \n";
        String errorMessage = "";
        int count = 0;
        HashMap<String, String> map = this.getErrors();
        for (String key : map.keySet()) {
            if ("20921".equals(key)) {
                errorMessage += "Please double-check your order details";
            } else {
                errorMessage += map.get(key);
            }
            if (count < (map.size() - 1)) {
                errorMessage += lineBreak;
            }
            count++;
        }
        return errorMessage;
    }

    /**
     * True only when one result holds both the invalid promo code and the invalid total code.
     */
    public Boolean hasInvalidCouponAtCheckout() {
        //if applying code at checkout (#36001), is returned along with expired/invalid code
        Boolean invalidCouponAtCheckout = false;
        Boolean hasInvalidCode = false;
        Boolean applyingCouponAtCheckout = false;
        HashMap<String, String> map = this.getErrors();
        for (String key : map.keySet()) {
            if (key.equals(CartErrorCodes.invalidPromoError)) {
                hasInvalidCode = true;
            }
            if (key.equals(CartErrorCodes.invalidTotalError)) {
                applyingCouponAtCheckout = true;
            }
        }
        if (hasInvalidCode && applyingCouponAtCheckout) {
            invalidCouponAtCheckout = true;
        }
        return invalidCouponAtCheckout;
    }

    public String getOrderId() {
        return totals.getOrderId();
    }

    public void setTotals(CNShoppingCartTotals newTotals) {
        totals = newTotals;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String newStatus) {
        status = newStatus;
    }

    /**
     * Replaces any earlier errors and extra data. Each entry must carry code and message, or
     * JSONException is thrown.
     */
    public void parseErrors(JSONArray jsonArray) throws JSONException {
        errorExtra = new HashMap<String, ExtraErrorData>();
        errors = new String[jsonArray.length()][2];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject errorJson = jsonArray.getJSONObject(i);
            errors[i][0] = errorJson.getString("code");
            errors[i][1] = errorJson.getString("message");
            if (errorJson.has("field") || errorJson.has("value")) {
                ExtraErrorData extra = new ExtraErrorData();
                if (errorJson.has("field")) {
                    extra.field = errorJson.getString("field");
                }
                if (errorJson.has("value")) {
                    extra.value = errorJson.getString("value");
                }
                errorExtra.put(errors[i][0], extra);
            }
        }
    }

    /**
     * Always creates a new area; keys absent from json leave that area field unset.
     */
    public void parseDeliveryArea(JSONObject json) throws JSONException {
        area = new CNDeliveryArea();
        if (json.has("id")) {
            area.setId(json.getString("id"));
        }
        if (json.has("managed_delivery_id")) {
            area.setManagedDeliveryID(json.getString("managed_delivery_id"));
        }
        if (json.has("allows_tip")) {
            area.setAllowsTips(json.getBoolean("allows_tip"));
        }

    }

    //extra information about an error that is stored as key-value pairs
    private class ExtraErrorData {
        String field;
        String value;
    }
}
