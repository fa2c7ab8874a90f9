/*
 * Holds a past-order address, adding a numeric id to the fields inherited from CNBaseAddress. The
 * nested deserializer returns an empty address for non-object JSON and otherwise uses plain Gson
 * mapping.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class CNPastOrderAddress extends CNBaseAddress {

    @SerializedName("id")
    private int id;

    public int getId(){
        return id;
    }

    public class Deserializer implements JsonDeserializer<CNPastOrderAddress> {

        @Override
        public CNPastOrderAddress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            if(!json.isJsonObject())
            {
                // Anything other than a JSON object yields an empty address.
                return new CNPastOrderAddress();
            }

            Gson gson = new Gson();

            // The new Gson has no custom adapters registered, so it maps fields by reflection and
            // does not call this deserializer again.
            return gson.fromJson(json, CNPastOrderAddress.class);
        }
    }
}
