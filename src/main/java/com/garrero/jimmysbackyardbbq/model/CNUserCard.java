package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.config.CustomSVG;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CNUserCard extends CNBaseAddressMutable implements CNIdData {

    public static final String TRANSPORT_TYPE = "card";

    public static final String CARDHOLDER = "cardholder_name";

    public static final String CARD_TYPE = "card_type";

    public static final String TYPE = "type";

    public static final String CARDNUMBER = "number";

    public static final String EXPIRY = "expiration_date";

    public static final String EXP_DELIM = "/";

    public static final String EXPIRY_MONTH = "exp_month";

    public static final String EXPIRY_YEAR = "exp_year";


    public static final String CVC = "cvv";

    public int cardTypeId;

    public int addressId;

    private String paymentGatewayToken = null;

    /**
     * Gets the token for a Google Pay transaction
     *
     * @return that token
     */
    public String getPaymentGatewayToken() {
        return paymentGatewayToken;
    }

    /**
     * Sets the token for a Google Pay transaction
     *
     * @param thePaymentGatewayToken the token
     */
    public void setPaymentGatewayToken(String thePaymentGatewayToken) {
        paymentGatewayToken = thePaymentGatewayToken;
    }

    public static CreditCardType getCardType( String cardNumber ) {

        return CreditCardType.getEnumFromCardNumber( cardNumber );

    }

    private boolean deleteItem = false;

    @SerializedName("select")
    private int cnID = CNUser.NEW_DATA;

    @SerializedName(value = CARDHOLDER)
    private String cardHolderName = "";

    @SerializedName(value = CARDNUMBER)
    private String cardNumber = "";

    @SerializedName(value = EXPIRY)
    private String expirationDate = "";

    @SerializedName(value = EXPIRY_MONTH)
    private int expirationMonth;

    @SerializedName(value = EXPIRY_YEAR)
    private int expirationYear;

    @SerializedName(value = CVC)
    private String securityCode = "";

    @SerializedName(value = TYPE)
    private String cardType = CreditCardType.UnKnown.toString();

    public boolean cvv_valid = false;

    private boolean visible = true;

    /**
     * Gets the card ID
     * @return the card ID
     */
    public int getCnID() {
        return cnID ;
    }

    /**
     * Gets the card holder name
     * @return the card holder name
     */
    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * Sets the card holder name
     * @param theCardHolderName the new card holder name
     */
    public void setCardHolderName(String theCardHolderName) {
        cardHolderName = theCardHolderName;
    }

    /**
     * Gets the credit card number
     * @return the credit card number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Sets the credit card number
     * @param theCardNumber the new credit card number
     */
    public void setCardNumber(String theCardNumber) {

        this.cardNumber = theCardNumber;

        // In case card type is wrong. Lets set the card type again.
        setCardType( getCardType( this.cardNumber ).toString() );

    }

    /**
     * Gets the expiration date
     * @return the expiration date
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the expiration date
     * @param theExpirationDate the new expiration date
     */
    public void setExpirationDate(String theExpirationDate) {
        this.expirationDate = theExpirationDate;

        // Each getter assumes this.expirationDate has been set.  So order is significant.
        this.expirationMonth = getExpiryMonth() ;
        this.expirationYear = getExpiryYear();
    }

    /**
     * Gets the credit card security code
     * @return the credit card security code
     */
    public String getSecurityCode() {
        return securityCode;
    }

    /**
     * Sets the credit card security code
     * @param theSecurityCode the new security code
     */
    public void setSecurityCode(String theSecurityCode) {
        securityCode = theSecurityCode;
    }

    /**
     * Gets the credit card type
     * @return the credit card type
     */
    public String getCardType() {
        return cardType;
    }

    /**
     * Sets the credit card type
     * @param theCardType the new credit card type
     */
    public void setCardType(String theCardType) {
        cardType = theCardType;
    }

    /**
     * Sets whether user wants to delete the card or not.
     * @param theIsDelete
     */
    public void setIsDelete(boolean theIsDelete) {

        this.deleteItem = theIsDelete;

    }

    /**
     * Sees if the user wants to delete the card or not.
     * @return true if the user wants to delete the card.
     */
    public boolean getIsDelete() {
        return deleteItem;
    }

    /**
     * Set user card ID.
     * @param theCnID
     */
    public void setCnID(int theCnID) {
        this.cnID = theCnID;
    };


    /**
     * Masks a card number so it can be placed on the screen
     * @param theCardNumber the credit card number
     * @return the masked number
     */
    public static String maskCard(String theCardNumber){
        if (theCardNumber.matches( "^[0-9]{4}.+" )) {
            return String.format(Locale.US, "xxxx-%s", theCardNumber.substring( theCardNumber.length()-5, theCardNumber.length() ));
        } else if (theCardNumber.startsWith( "... " )) {
            return theCardNumber.replace( "... ", "xxxx-" );
        } else {
            return theCardNumber;
        }
    }

    /**
     * Gets the asset path of the card brand image
     * @return the svg path
     */
    public String getSvg() {
        // The match ignores case, so both the display names and the server's type strings pick the
        // right image.
        if(getCardType().equalsIgnoreCase( CreditCardType.AmericanExpress.toString() )){
            return CustomSVG.AMEX;
        } else if(getCardType().equalsIgnoreCase( CreditCardType.Visa.toString() )){
            return CustomSVG.VISA;
        } else if(getCardType().equalsIgnoreCase( CreditCardType.MasterCard.toString() )){
            return CustomSVG.MASTERCARD;
        } else if(getCardType().equalsIgnoreCase( CreditCardType.Discover.toString() )){
            return CustomSVG.DISCOVER;
        } else if(getCardType().equalsIgnoreCase( CreditCardType.JCB.toString() )){
            return CustomSVG.JCB;
        } else if(getCardType().equalsIgnoreCase( CreditCardType.Diners.toString() )){
            return CustomSVG.DINERS;
        }

        return CustomSVG.UNKOWNCARD;
    }

    /**
     * Is this an American Express card?
     * @return true if it is, false otherwise
     */
    public Boolean isAmex() {
        if(getCardType().equalsIgnoreCase( CreditCardType.AmericanExpress.toString() )){
            return true;
        }

        return false;
    }

    public boolean hasBeenChargedSuccessfully() {
        // A security code of three dots marks a card that has been charged successfully.
        return securityCode.equals( "..."  );
    }

    /**
     * Gets the JSON representation of a card object
     *
     * @param theGooglePay true if we are submitting an order that will use Google Pay. False if we're submitting a regular credit card.
     * @return the JSON representation
     * @throws JSONException
     */
    public Object getJSON(boolean theGooglePay) throws JSONException {

        JSONObject cardJSON = new JSONObject();

        JSONObject addressJSON = (JSONObject) super.getJSON();

        // An addressId of 0 marks a card with no saved address, so the id is sent as null.
        if ( addressId == 0) {
            addressJSON.put("id", JSONObject.NULL);
        } else {
            addressJSON.put("id", "" + addressId);
        }

        addressJSON.put("name", JSONObject.NULL);
        cardJSON.put("address", addressJSON );

        // if cnID is -1 it's a new card, so put a null
        if (cnID != CNUser.NEW_DATA) {
            cardJSON.put("id", "" + cnID);
        } else {
            cardJSON.put("id", JSONObject.NULL);
        }

        cardJSON.put( "name", cardHolderName );

        if (theGooglePay) {
            // Google Pay orders send the payment token instead of card details
            cardJSON.put( "type", "GooglePay" );
            cardJSON.put( "token", getPaymentGatewayToken() );
            // This reads the currently selected restaurant, so one must be selected before a
            // Google Pay card is serialized.
            cardJSON.put("payment_processor_id", AppDataController.getInstance().getSelectedRestaurant().getPayment_processor_id());

        } else {
            // Regular credit card orders send the card details

            cardJSON.put("type_id", cardTypeId );
            cardJSON.put("type", getCardType() );

            cardJSON.put("cvv_valid", cvv_valid);

            cardJSON.put( EXPIRY_MONTH, getExpiryMonth() );
            cardJSON.put( EXPIRY_YEAR, getExpiryYear() );
            cardJSON.put( "last_four", getLastFour() );

            // An empty or null security code is sent as JSON null, not "".
            cardJSON.put(CVC, (securityCode == null || securityCode.isEmpty()) ? JSONObject.NULL : securityCode);

            // Only a full card number is sent; a masked one is sent as null.
            cardJSON.put( CARDNUMBER, (this.getCardNumber().length() > 8 )? this.getCardNumber() : JSONObject.NULL );
        }

        // is_visible is sent only when it is false; a visible card omits the field.
        if ( getVisible() == false ) {
            cardJSON.put("is_visible", false );
        }

        return cardJSON;

    }

    /**
     * Gets the last four digits of a credit card number
     * @return the last four digits of the card
     */
    private Object getLastFour() {
        // "... 1234" gives "1234". If the number does not end in four digits it is returned
        // unchanged.
        return cardNumber.replaceAll("^.*([0-9]{4})$", "$1");
    }

    /**
     * Gets the expiration year from the expiration date
     * @return the expiration year
     */
    private int getExpiryYear() {
        // Everything after the first "/" is the year, so "07/25" gives 25. With no "/" the whole
        // string is parsed.
        return Integer.valueOf( expirationDate.substring( expirationDate.indexOf( EXP_DELIM ) + 1 ) );
    }

    /**
     * Gets the expiration month from the expiration date
     * @return the expiration month
     */
    private int getExpiryMonth() {
        // Takes the first two characters when they are digits, so "07/25" gives 7. If the date
        // does not start with two digits the string is left unchanged and Integer.valueOf throws
        // NumberFormatException.
        return  Integer.valueOf( expirationDate.replaceAll( "^([0-9]{2}).*$", "$1" ));
    }

    /**
     * Is this CVV valid
     * @return true if the CVV is valid: false otherwise
     */
    public boolean getCVV_Valid() {
        return  cvv_valid;
    }

    public boolean isCardNumberLengthValid() {
        CreditCardType creditCardType = getCardAsType();
        return creditCardType != null ?  creditCardType.checkLength( cardNumber ): false;
    }

    /**
     * Gets the card number as the <code>CreditCardType</code> enum
     * @return the credit card type
     */
    public CreditCardType getCardAsType() {
        // This overwrites cardType from the number on every call. For a card loaded by
        // CreditCardDeserializer the number starts with "... ", which matches no prefix, so
        // cardType becomes "UnKnown".
        setCardType( getCardType( this.cardNumber ).toString() );
        return CreditCardType.getEnum( cardType );
    }

    /**
     * Gets the maximum card number length
     * @return the max length
     */
    public int getCardMaxLength() {
        return getCardAsType().maxLength;
    }

    @Override
    public boolean equals( Object anObject ) {

        if ( anObject instanceof CNUserCard ) {
            // Compare based on card number

            CNUserCard otherCard = (CNUserCard) anObject;

            if ( otherCard.getCardNumber() != null ) {
                return otherCard.getCardNumber().equals( getCardNumber() );
            }
        }

            return super.equals( anObject );
    }

    /**
     * Sets the visibility of this item
     * @param isVisible true if this card should be visible
     */
    public void setVisible( boolean isVisible ) {
        visible = isVisible;
    }

    /**
     * Gets the visibilty of this object
     * @return true if this object should be visible. False otherwise
     */
    public boolean getVisible() {
        return visible;
    }

    @Override
    public String getTransportType() {
        return TRANSPORT_TYPE;
    }

    public enum CreditCardType {

        // Display name, minimum length, maximum length and the number prefixes of each brand.
        //
        // + Visa: length 13 to 16, starts with 4
        // + MasterCard: length 16, starts with 5
        // + American Express: length 15, starts with 34 or 37
        // + Discover: length 16, starts with 6
        // + JCB: length 16, starts with 35, 1800 or 2131
        // + Diners Club: length 14, starts with 30, 36 or 38


        Visa( "Visa", 13, 16, new int[]{4} ),
        MasterCard( "MasterCard", 16, 16, new int[]{5} ),
        AmericanExpress( "American Express", 15, 15, new int[]{34, 37} ),
        Discover( "Discover", 16,16, new int[]{6} ),
        JCB( "JCB", 16, 16, new int[]{35, 1800, 2131} ),
        Diners( "Diners Club", 14, 14, new int[]{30, 36, 38} ),
        UnKnown( "UnKnown", 16, 16, new int[] {});

        private String value;

        private int minLength;

        private int maxLength;

        private int[] prefixes;

        public String getValue() {
            return value;
        }

        @Override

        public String toString() {
            return getValue();
        }

        private CreditCardType(  String theDisplay, int theMinLength, int theMaxLength, int[] thePrefixes ) {
            value = theDisplay;
            minLength = theMinLength;
            maxLength = theMaxLength;
            prefixes = thePrefixes;
        }

        public static CreditCardType getEnum( String theName ) {
            for ( CreditCardType cardType : CreditCardType.values() ) {
                // The match is case-insensitive against the display name, e.g. "american express".
                // A name that matches nothing gives UnKnown, and a null name throws.
                if ( theName.equalsIgnoreCase( cardType.getValue() ) ) {
                    return cardType;
                }
            }
            return CreditCardType.UnKnown;
        }

        public boolean checkLength( String cardNumber ) {
            // Only the minimum length is checked here; maxLength is read by getCardMaxLength.
            return cardNumber.length() >= minLength;
        }

        public static CreditCardType getEnumFromCardNumber(String cardNumber) {

            if ( cardNumber != null && !cardNumber.isEmpty() ) {
                // Brands are tried in declaration order and the first matching prefix wins. A
                // number starting with "37" returns AmericanExpress and one starting with "35"
                // returns JCB.
                for (CreditCardType cardType : CreditCardType.values()) {
                    for (int start : cardType.prefixes) {
                        if (cardNumber.startsWith(Integer.valueOf(start).toString())) {
                            return cardType;
                        }
                    }
                }
            }

            return CreditCardType.UnKnown;
        }

        public static CreditCardType getCardByNames(String cardName) {

            if( cardNameCheck(cardName,"VISA")) {

                return Visa;
            }
            else if ( cardNameCheck(cardName,"MASTERCARD") || cardNameCheck(cardName,"MC") ) {

                return MasterCard;
            }
            else if ( cardNameCheck(cardName,"DISCOVER") ) {

                return Discover;
            }
            else if ( cardNameCheck(cardName,"AMEX")
                    || cardNameCheck(cardName,"AMERICAN EXPRESS")
                    || cardNameCheck(cardName,"AMERICANEXPRESS") ) {

                return AmericanExpress;
            }

            return UnKnown;
        }

        /**
         * Checks whether a card name starts with a known card name, ignoring case and surrounding white space.
         * Upper casing uses Locale.US so the result does not depend on the device locale.
         *
         * @param cardName card name we received from the card form
         * @param aCardNameInConst card name defined as enum in CreditCardType
         * @return true if the card name starts with the known name
         */
        private static boolean cardNameCheck(String cardName,String aCardNameInConst) {

            // Because this is a startsWith check, "VISA ELECTRON" maps to Visa, and any name
            // starting with "MC" maps to MasterCard.
            cardName = cardName.toUpperCase( Locale.US );
            cardName = cardName.trim();
            return cardName.startsWith(aCardNameInConst.toUpperCase( Locale.US ).trim() );
        }
    }

    /**
     * This is an inner class, so an instance needs an enclosing CNUserCard.
     */
    public class CreditCardDeserializer implements JsonDeserializer<ArrayList<CNUserCard>> {

        public ArrayList<CNUserCard> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ArrayList<CNUserCard> outArray = new ArrayList<CNUserCard>();
            JsonArray jsonArray = json.getAsJsonArray();

            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                JsonObject addressObject = jsonObject.getAsJsonObject("address");
                // Address fields come from the nested "address" object, and the card fields are
                // then set by hand from the outer object. A JSON null in any of these fields
                // throws from the getAs calls.
                CNUserCard card = context.deserialize( addressObject, CNUserCard.class );
                card.addressId = addressObject.get( "id" ).getAsInt();
                card.cnID = jsonObject.get( "id" ).getAsInt();
                // The expiry is rebuilt as two-digit "MM/YY". Month 7 and year 25 give "07/25",
                // which is the form getExpiryMonth's two-digit pattern expects.
                card.expirationDate = String.format(Locale.US, "%02d", jsonObject.get( "exp_month" ).getAsInt() ) + EXP_DELIM + String.format(Locale.US, "%02d", jsonObject.get( "exp_year" ).getAsInt() );
                card.cardHolderName = jsonObject.get( "name" ).getAsString();
                card.cardType = jsonObject.get( "type" ).getAsString();
                card.cardTypeId = jsonObject.get( "type_id" ).getAsInt();
                card.cvv_valid = jsonObject.get( "cvv_valid" ).getAsBoolean();
                // The server sends only the last four digits. "... 1234" is 8 characters, so
                // maskCard shows it as "xxxx-1234" and getJSON sends the number as null.
                card.cardNumber = "... " + jsonObject.get( "last_four" ).getAsString();
                card.setLatLng( new LatLng ( card.latitude, card.longitude ) );
                outArray.add( card );
            }

            return outArray;
        }
    }




}
