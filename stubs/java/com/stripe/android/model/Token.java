// Stand-in for the Stripe Android SDK's com.stripe.android.model.Token: parses a Stripe token JSON
// (as Google Pay hands it back for the Stripe gateway).
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

    private final String id;

    private Token(String id) {
        this.id = id;
    }

    public static Token fromString(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            return null;
        }
        String id = jsonObject.optString("id", null);
        if (id == null || id.length() == 0) {
            return null;
        }
        return new Token(id);
    }

    public String getId() {
        return id;
    }
}
