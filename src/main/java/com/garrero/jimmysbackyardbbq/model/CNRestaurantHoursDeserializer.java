package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CNRestaurantHoursDeserializer implements JsonDeserializer<CNRestaurantHours> {

    @Override
    public CNRestaurantHours deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject JsonObject = jsonElement.getAsJsonObject();
        CNRestaurantHours hours = null;

        JsonObject.get("day_id");

        JsonElement fromElement = JsonObject.get("from");
        String from = fromElement.getAsString();

        JsonElement toElement = JsonObject.get("to");
        String to = toElement.getAsString();

        JsonElement dayOfWeekElement = JsonObject.get("day_of_week");
        String dayOfWeek = dayOfWeekElement.getAsString();

        hours = new CNRestaurantHours(dayOfWeek, to, from);
        return hours;
    }
}
