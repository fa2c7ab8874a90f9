/*
 * Gson hook that turns one hours object into a CNRestaurantHours by reading its from, to and
 * day_of_week values as strings and handing them to the constructor, which does all the date work.
 */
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
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        jsonObject.get("day_id");

        JsonElement fromElement = jsonObject.get("from");
        String from = fromElement.getAsString();

        JsonElement toElement = jsonObject.get("to");
        String to = toElement.getAsString();

        JsonElement dayOfWeekElement = jsonObject.get("day_of_week");
        String dayOfWeek = dayOfWeekElement.getAsString();

        // The argument order matches the constructor, which takes to before from.
        return new CNRestaurantHours(dayOfWeek, to, from);
    }
}
