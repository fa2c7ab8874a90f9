/*
 * Carries a user and an id-bearing data object for an update request, with a map of error messages
 * keyed by name. The error helpers read that map. The Serializer turns the transport into JSON for
 * Gson. Normally that is just the data object, but for card data it rebuilds a fixed flat object
 * by pulling values out of the data's default JSON text.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CNUpdateTransport {

    private CNUser user;
    private CNIdData data;
    private HashMap<String, String> errors;

    public CNUpdateTransport(CNUser newUser, CNIdData newData) {
        user = newUser;
        data = newData;
        errors = new HashMap<String, String>();
    }


    public CNUser getUser() {
        return user;
    }

    public void setUser(CNUser user) {
        this.user = user;
    }

    public CNIdData getData() {
        return data;
    }

    public void setData(CNIdData data) {
        this.data = data;
    }

    public HashMap<String, String> getErrors() {
        return errors;
    }

    public String getError(String key) {
        return errors.get(key);
    }

    /**
     * Joins the values with ", " and no trailing separator, in HashMap iteration order; an empty
     * map gives an empty string.
     */
    public String getErrorMessage() {
        String errorMessage = new String();
        String lineBreak = ", ";
        int count = 0;
        for (String key : errors.keySet()) {
            errorMessage += errors.get(key);
            if (count != (errors.size() - 1)) {
                errorMessage += lineBreak;
            }
            count++;
        }
        return errorMessage;
    }

    /**
     * A key mapped to an empty string counts as no error.
     */
    public boolean hasError(String errorKey) {
        return (getError(errorKey) != null &&
                getError(errorKey).length() > 0);
    }

    /**
     * Stops at the first key that has an error; passing no keys gives false.
     */
    public boolean hasAnyError(String... errorKeys) {
        boolean anyError = false;

        for (String key : errorKeys) {
            if (hasError(key)) {
                anyError = true;
                break;
            }
        }
        return anyError;
    }

    /**
     * As a non-static inner class, an instance needs an enclosing CNUpdateTransport to be created.
     */
    public class Serializer implements JsonSerializer<CNUpdateTransport> {
        @Override
        public JsonElement serialize(CNUpdateTransport src, Type typeOfSrc, JsonSerializationContext ctx) {
            JsonElement serializedTransport = ctx.serialize(src.getData());
            // Card data gets a hand-built object, and every other transport type keeps Gson's
            // default output. A missing key yields an empty string, so fields passed to parseInt
            // or parseDouble then throw NumberFormatException.
            if (src.getData().getTransportType().equals(CNUserCard.TRANSPORT_TYPE)) {
                String jsonRep = ctx.serialize(src.getData()).toString();
                serializedTransport = new JsonObject();
                ((JsonObject) serializedTransport).addProperty("addressId", Integer.parseInt(getValueWithKey(jsonRep, "addressId")));
                ((JsonObject) serializedTransport).addProperty("name", getValueWithKey(jsonRep, "cardholder_name"));
                ((JsonObject) serializedTransport).addProperty("number", getValueWithKey(jsonRep, "number"));
                ((JsonObject) serializedTransport).addProperty("type", getValueWithKey(jsonRep, "type"));
                ((JsonObject) serializedTransport).addProperty("cardTypeId", getValueWithKey(jsonRep, "cardTypeId"));
                ((JsonObject) serializedTransport).addProperty("select", Integer.parseInt(getValueWithKey(jsonRep, "select")));
                ((JsonObject) serializedTransport).addProperty("cvv_valid", Boolean.valueOf(getValueWithKey(jsonRep, "cvv_valid")));
                ((JsonObject) serializedTransport).addProperty("exp_month", Integer.parseInt(getValueWithKey(jsonRep, "exp_month")));
                ((JsonObject) serializedTransport).addProperty("exp_year", Integer.parseInt(getValueWithKey(jsonRep, "exp_year")));
                ((JsonObject) serializedTransport).addProperty("cvv", getValueWithKey(jsonRep, "cvv"));

                // The address fields are nested under their own address object.
                JsonObject address = new JsonObject();
                address.addProperty("country", getValueWithKey(jsonRep, "country"));
                address.addProperty("street_address1", getValueWithKey(jsonRep, "street_address1"));
                address.addProperty("street_address2", getValueWithKey(jsonRep, "street_address2"));
                address.addProperty("city", getValueWithKey(jsonRep, "city"));
                address.addProperty("latitude", Double.parseDouble(getValueWithKey(jsonRep, "latitude")));
                address.addProperty("longitude", Double.parseDouble(getValueWithKey(jsonRep, "longitude")));
                address.addProperty("state", getValueWithKey(jsonRep, "state"));
                address.addProperty("zip", getValueWithKey(jsonRep, "zip"));
                ((JsonObject) serializedTransport).add("address", address);
            }
            return serializedTransport;
        }

        /**
         * Scans the raw JSON text rather than parsing it. It starts after the last occurrence of
         * the quoted key, skips colons and braces outside quotes, drops quote marks and stops at
         * the first comma outside quotes. For {"a":"x,y","b":2}, key a gives x,y and key b gives
         * 2. An absent key gives an empty string.
         */
        private String getValueWithKey(String jsonString, String key) {
            String value = "";
            if (jsonString.contains("\"" + key + "\"")) {
                // lastIndexOf finds the key's opening quote, and adding the key length plus one
                // lands on its closing quote, so the loop starts right after it.
                int startingIndex = jsonString.lastIndexOf("\"" + key + "\"") + key.length() + 1;
                boolean quoted = false;
                for (int i = startingIndex + 1; i < jsonString.length(); i++) {
                    if (jsonString.charAt(i) == ',' && !quoted) {
                        break;
                    } else {
                        if (jsonString.charAt(i) == '\"') {
                            quoted = !quoted;
                        } else if (quoted || (jsonString.charAt(i) != ':'
                                && jsonString.charAt(i) != '}' && jsonString.charAt(i) != '{')) {
                            value += jsonString.charAt(i);
                        }
                    }
                }
            }
            return value;
        }
    }
}
