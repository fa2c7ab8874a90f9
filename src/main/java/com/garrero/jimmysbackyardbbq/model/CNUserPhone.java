package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserPhone implements CNIdData {

    public static final String TRANSPORT_TYPE = "phone";

    public static final String PHONE_NUMBER="number";

    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;

    @SerializedName( value = PHONE_NUMBER )
    private String phoneNumber = "";

    private boolean deleteItem = false;

    public CNUserPhone() {

    }

    public CNUserPhone( String theCNId, String thePhoneNumber ) {
        try {
            // A non-numeric id is only logged, and cnID stays NEW_DATA, so the phone is later sent
            // with a null id.
            cnID = Integer.parseInt( theCNId );

        } catch ( NumberFormatException nfe ) {
            nfe.printStackTrace();
        }
        phoneNumber = thePhoneNumber;
    }

    public int getCnID() {
        return cnID;
    }

    /**
     * Method to get phone number.
     * @return Phone number.
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Set the phone number.
     * @param thePhoneNumber
     */
    public void setPhoneNumber(String thePhoneNumber) {
        phoneNumber = thePhoneNumber;
    }

    /**
     * Sets whether user wants to delete the phone number or not.
     * @param theIsDelete
     */
    public void setIsDelete( boolean theIsDelete ) {
        this.deleteItem = theIsDelete;

    }

    /**
     * Sees if the user wants to delete the phone number or not.
     * @return true if the user wants to delete the phone number.
     */
    public boolean getIsDelete() {
        return deleteItem;
    }

    /**
     * Set user phone ID.
     * @param theCnID
     */
    public void setCnID(int theCnID) {
        this.cnID = theCnID;
    };

    /**
     * Method to get the JSON of the phone number ( Id and Number ).
     * @return JSON object.
     * @throws JSONException
     */
    public Object getJSON() throws JSONException {

        JSONObject userPhoneJSON = new JSONObject();

        // if cnID is -1 it's a new phone, so put a null
        if (cnID != CNUser.NEW_DATA) {
            // The id is sent as a string, e.g. 42 becomes "42".
            userPhoneJSON.put("id", "" + cnID );
        } else {
            userPhoneJSON.put("id", JSONObject.NULL);
        }

        userPhoneJSON.put(PHONE_NUMBER, phoneNumber);

        return userPhoneJSON;
    }

    /**
     * Compares this phone number against the specified phone number.
     * @param anObject The object to be compared with this phone number.
     * @return True if the specified object is a phone number whose
     * value is equal to this phone number.
     */
    @Override
    public boolean equals( Object anObject ) {

        if ( anObject instanceof CNUserPhone ) {
            // Compare based on phone number

            CNUserPhone otherPhone = (CNUserPhone) anObject;

            // Equality and hashCode both use the number, so two phones with the same number match
            // whatever their ids are. A null number falls back to object identity.
            if ( otherPhone.phoneNumber != null ) {
                return otherPhone.phoneNumber.equals( this.phoneNumber );
            }
        }
        return super.equals( anObject );
    }

    @Override
    public int hashCode() {
        return ( phoneNumber != null ) ? phoneNumber.hashCode() : super.hashCode();
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    public class PhoneNumberDeserialzer implements JsonDeserializer<ArrayList<CNUserPhone>> {

        public ArrayList<CNUserPhone> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<CNUserPhone> outArray = new ArrayList<CNUserPhone>();
            JsonArray jsonArray = json.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                // Each entry is expected to be an [id, {"number": ...}] pair, e.g. [7, {"number":
                // "555-0100"}]. Any other shape throws from the getAs calls.
                JsonArray idAndPhone = jsonArray.get(i).getAsJsonArray();
                CNUserPhone userPhone = context.deserialize(idAndPhone.get(1).getAsJsonObject(), CNUserPhone.class);
                // The id comes from the first element of the pair and replaces whatever Gson read
                // from "select".
                userPhone.cnID = idAndPhone.get(0).getAsInt();
                outArray.add(userPhone);
            }

            return outArray;
        }
    }
}
