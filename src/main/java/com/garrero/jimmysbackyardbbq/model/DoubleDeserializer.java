package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Custom deserializer for doubles. Accepts numbers sent as strings; null or unparseable values become 0.0.
 */
public class DoubleDeserializer implements JsonDeserializer<Double> {
    public Double deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context)
            throws JsonParseException {
        Double result = 0.0;
        if (!json.isJsonNull()) {
            String value = json.getAsString();
            try {
                result = Double.parseDouble(value);
            } catch ( NumberFormatException nfe ) {
                // Keep the default of 0.0
            }
        }
        return result;
    }
}
