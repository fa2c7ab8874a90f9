package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserAddress extends CNBaseAddressMutable implements CNIdData {

    public static final String TRANSPORT_TYPE = "delivery";

    /**
     * Gson reads and writes this field under the key select, so the inner deserializer overwrites
     * it from the id key after mapping.
     */
    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;

    private boolean hasBeenValidated = false;

    private boolean deleteItem = false;

    public CNUserAddress() {
    }

    /**
     * Only the address lines, city, zip, state and the Google place flag are copied; country is
     * not assigned here.
     */
    public CNUserAddress( CNBaseAddressMutable address ) {

        addressLine1 = address.addressLine1;
        addressLine2 = address.addressLine2;

        city = address.city;
        zip = address.zip;
        state = address.state;
        this.is_google_place = address.is_google_place;
    }

    public CNUserAddress(String address) {
        addressLine1 = "";
        addressLine2 = "";
        city = "";
        zip = "";
        state = "";

        is_google_place = true;

        // Expected form: "street, city, state zip, country"
        // The country is the last comma separated part.
        int comma = address.lastIndexOf(", ");
        int afterComma = comma + 2;
        // comma > 0 requires text before the separator, and afterComma < length requires text
        // after it; otherwise this step is skipped and the string is left whole.
        if ( afterComma < address.length() && comma > 0 ) {
            this.country = address.substring(afterComma);
            if ( country.equals( "Canada" ) || country.equals( "CA" ) ) {
                country = "CAN";
            }
            // The country is cut off so that the next lastIndexOf finds the separator before the
            // state and zip.
            address = address.substring( 0, comma );
        }

        // Next comes "state zip"
        comma = address.lastIndexOf(", ");
        afterComma = comma + 2;
        if ( afterComma < address.length() && comma > 0) {
            String stateAndZip = address.substring(afterComma);
            // both state and zip are separated by a space char...

            int space = stateAndZip.indexOf(" ");
            int afterSpace = space + 1;
            if (afterSpace < stateAndZip.length() && space > 0) {
                this.zip = stateAndZip.substring(afterSpace);
            }
            // The state is set whenever a space follows at least one character, even if nothing
            // comes after it. With no space, as in "ON", neither state nor zip is set.
            if (space < stateAndZip.length() && space > 0) {
                this.state = stateAndZip.substring(0, space );
            }

            address = address.substring( 0, comma);
        }

        // What is left is "street, city"
        comma = address.lastIndexOf(", ");
        afterComma = comma + 2;
        if ( afterComma < address.length() && comma > 0) {
            city = address.substring(afterComma);
            addressLine1 = address.substring( 0, comma);
        }
    }

    public boolean isEmpty() {
        // A null in any of these five fields counts as empty. Country is not checked.
        if ( city == null || state == null || zip == null || addressLine1 == null || addressLine2 == null ) {
            return true;
        }
        return city.isEmpty() && state.isEmpty() && zip.isEmpty() && addressLine1.isEmpty() && addressLine2.isEmpty();
    }

    public boolean isComplete() {
        return addressLine1.length() > 0 && city.length() > 0 && state.length() > 0 && zip.length() > 0 && country.length() > 0;
    }

    @Override
    public void setCity( String city ) {
        // Setting the same value again keeps an earlier validation.
        if ( !city.equals( this.city ) ) {
            hasBeenValidated = false;
            super.setCity( city );
        }
    }

    @Override
    public void setState( String state ) {
        if ( !state.equals( this.state ) ) {
            hasBeenValidated = false;
            super.setState( state );
        }
    }

    @Override
    public void setZip( String zip ) {
        if ( !zip.equals( this.zip ) ) {
            hasBeenValidated = false;
            super.setZip( zip );
        }
    }

    @Override
    public void setAddressLine1( String addressLine1 ) {
        if ( !addressLine1.equals( this.addressLine1 ) ) {
            hasBeenValidated = false;
            super.setAddressLine1( addressLine1 );
        }
    }

    @Override
    public void setAddressLine2( String addressLine2 ) {
        if ( !addressLine2.equals( this.addressLine2 ) ) {
            hasBeenValidated = false;
            super.setAddressLine2( addressLine2 );
        }
    }

    /**
     * Compares two addresses by address line 1, city and state, ignoring case and surrounding white space.
     */
    @Override
    public boolean equals( Object anObject ) {

        boolean result = false;


        if ( anObject instanceof  CNUserAddress ) {
            CNUserAddress otherAddress = (CNUserAddress) anObject;

            String otherAddressLine1 = otherAddress.addressLine1;
            String otherAddressCity = otherAddress.city;
            String otherAddressState= otherAddress.state;

            // Remove all leading and trailing white spaces
            otherAddressLine1 = clean( otherAddressLine1 );
            String thisAddressLine1 = clean( addressLine1 );
            result = otherAddressLine1.equals( thisAddressLine1 );


            otherAddressCity = clean( otherAddressCity );
            String thisAddressCity = clean( city );
            result = result && otherAddressCity.equals( thisAddressCity );


            otherAddressState = clean( otherAddressState );
            String thisAddressState= clean( state );
            result = result && otherAddressState.equals( thisAddressState );
        }

        return result;

    }

    /**
     * Removes all leading and trailing white spaces, lowercases, and converts any null to empty string.
     * @param aString the string to clean
     * @return the cleaned string
     */
    private String clean( String aString ) {

        String result = "";

        // Sometimes these strings can be null.
        if ( aString == null ) {
            aString = result;
        }

        result = aString.trim();

        // Lowercasing uses the application's locale, so the result can differ between device
        // locales.
        result = result.trim().toLowerCase( GarreRoApplication.getLocale() );

        return result;
    }

    public int getCnID() {
        return cnID;
    }

    /**
     * Sets whether user wants to delete the address or not.
     * @param theIsDelete
     */
    public void setIsDelete(boolean theIsDelete) {

        this.deleteItem = theIsDelete;

    }

    /**
     * Sees if the user wants to delete the address or not.
     * @return true if the user wants to delete the address.
     */
    public boolean getIsDelete() {
        return deleteItem;
    }

    /**
     * Set user address ID.
     * @param theCnID
     */
    public void setCnID(int theCnID) {
        this.cnID = theCnID;
    };



    public boolean isValid() {
        return hasBeenValidated;
    }

    public void setHasBeenValidated( boolean hasBeenValidated ) {
        this.hasBeenValidated = hasBeenValidated;
    }

    public Object getJSON() throws JSONException {

        // The base getJSON's result is cast to JSONObject, and the id and Google place keys are
        // then added to it.
        JSONObject addressJSON = (JSONObject) super.getJSON();

        // If cnID is -1 it's a new address, so put a null
        if (cnID != CNUser.NEW_DATA) {
            // The id is sent as a string, for example 42 becomes "42".
            addressJSON.put("id", ""+cnID);
        } else {
            addressJSON.put("id", JSONObject.NULL);
        }

        addressJSON.put( IS_GOOGLE_PLACE,  getIsGooglePlaces());

        return addressJSON;
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    /**
     * The class is inner and not static, so creating one needs an enclosing CNUserAddress
     * instance.
     */
    public class AddressDeserializer implements JsonDeserializer<ArrayList<CNUserAddress>> {

        public ArrayList<CNUserAddress> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<CNUserAddress> outArray = new ArrayList<CNUserAddress>();
            JsonArray jsonArray = json.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {

                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                CNUserAddress address = context.deserialize( jsonObject, CNUserAddress.class );
                // The server's id key replaces the value Gson mapped from select, and the LatLng
                // is rebuilt from the deserialized latitude and longitude.
                address.cnID = jsonObject.get( "id" ).getAsInt();
                address.setLatLng( new LatLng ( address.latitude, address.longitude ) );
                // Entries whose is_google_place is false are dropped from the returned list.
                if( address.is_google_place == true )
                {
                    outArray.add( address );
                }
            }

            return outArray;
        }
    }
}
