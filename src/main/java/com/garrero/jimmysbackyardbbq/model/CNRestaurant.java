/*
 * Holds one restaurant as read from JSON by Gson, with field initializers supplying the values
 * kept when a key is absent, plus tip, lead-time and special-instruction settings that have their
 * own setters. Opening hours live in a CNRestaurantHoursCollective, and every day-based hours
 * query is passed straight through to it. Derived views come from the stored fields: a formatted
 * phone string, a map position built from the address coordinates, the cash-only and
 * managed-delivery flags, and the minimum lead time for a given order type.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CNRestaurant {

    @SerializedName("hours")
    private CNRestaurantHoursCollective hours = new CNRestaurantHoursCollective();
    @SerializedName("id")
    private int id = 0;
    @SerializedName("phone")
    private String phone = "";
    @SerializedName("name")
    private String name = "";
    @SerializedName("menu_disclaimer")
    private String menuDisclaimer = "";
    @SerializedName("has_delivery")
    private Boolean hasDelivery = true;
    @SerializedName("delivery_only")
    private int deliveryOnly = 0;
    @SerializedName("delivery_only_array")
    private double[] deliveryOnlyArray = {0};
    @SerializedName("cash_only")
    private int cashOnly = 0;
    @SerializedName("company")
    private String company = "";
    @SerializedName("address")
    private CNRestaurantAddress address = new CNRestaurantAddress();
    @SerializedName("is_favorite")
    private Boolean isFavorite = false;
    @SerializedName("is_open")
    private Boolean isOpen = true;
    @SerializedName("delivery_min_amt")
    private double deliveryMinAmt = 0;
    @SerializedName("payment_processor_id")
    private String payment_processor_id;
    @SerializedName("managed_delivery_id")
    private String managedDeliveryID = "";

    private boolean noOrderAhead;
    private Boolean specialInstructionsBoolean = true;
    private String specialInstructions = "e.g. No salt. (Add food items via options above.)";
    private boolean pickupHasTip = true;
    private boolean deliveryHasTip = true;
    /**
     * Four default tip values per order type; the JSONArray setters overwrite these arrays slot by
     * slot and never resize them.
     */
    private int[] deliveryCustomTipValues = new int[]{ 10, 15, 20, 25 };
    private int[] pickupCustomTipValues = new int[]{ 10, 15, 20, 25 };

    /**
     * All lead times start at 0; getMinLeadTimeForOrderType chooses between the pickup and
     * delivery minimums.
     */
    private int minLeadTime = 0;
    private int maxLeadTime = 0;
    private int minLeadTimeDelivery = 0;
    private int minLeadTimePickup = 0;

    public int getMinLeadTimeDelivery() {
        return minLeadTimeDelivery;
    }

    public void setMinLeadTimeDelivery(int minLeadTimeDelivery) {
        this.minLeadTimeDelivery = minLeadTimeDelivery;
    }

    public int getMinLeadTimePickup() {
        return minLeadTimePickup;
    }

    public void setMinLeadTimePickup(int minLeadTimePickup) {
        this.minLeadTimePickup = minLeadTimePickup;
    }

    public void setMinLeadTime(int minLeadTime) {
        this.minLeadTime = minLeadTime;
    }

    public int getMaxLeadTime() {
        return maxLeadTime;
    }

    public void setMaxLeadTime(int maxLeadTime) {
        this.maxLeadTime = maxLeadTime;
    }

    public CNRestaurantAddress getAddress() {
        return this.address;
    }

    /**
     * Both hours getters read from the shared collective, so setHours swaps every hours view at
     * once.
     */
    public CNRestaurantHours[] getDeliveryHours() {
        return hours.getDeliveryHours();
    }

    public CNRestaurantHours[] getPickUpHours() {
        return hours.getPickUpHours();
    }

    public String getPhone() {
        return phone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMenuDisclaimer() {
        return menuDisclaimer;
    }

    public Boolean getHasDelivery() {
        return this.hasDelivery;
    }
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeek(int javaCalendarDayID) {
        return hours.getDeliveryHoursForDayOfWeek(javaCalendarDayID);
    }
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeekAndPreviousDay(int javaCalendarDayID) {
        return hours.getDeliveryHoursForDayOfWeekAndPreviousDay(javaCalendarDayID);
    }

    /**
     * Only PICK_UP selects the pickup minimum; any other value, null included, falls through to
     * the delivery minimum.
     */
    public int getMinLeadTimeForOrderType(CNOrderType orderType) {
        if (orderType == CNOrderType.PICK_UP) {
            return minLeadTimePickup;
        }
        return minLeadTimeDelivery;
    }
    public CNRestaurantHours[] getPickupHoursForDayOfWeek(int javaCalendarDayID) {
        return hours.getPickupHoursForDayOfWeek(javaCalendarDayID);
    }
    public CNRestaurantHours[] getPickupHoursForDayOfWeekAndPreviousDay(int javaCalendarDayID) {
        return hours.getPickupHoursForDayOfWeekAndPreviousDay(javaCalendarDayID);
    }

    /**
     * A ten-character number is split 3-3-4, so "1234567890" becomes "(123) 456-7890"; any other
     * length, such as one carrying a country code or punctuation, is returned unchanged. Locale.US
     * keeps the formatting independent of the device locale.
     */
    public CharSequence getFormattedPhoneNumber(){
        String phoneNumber = this.getPhone();
        CharSequence formattedPhoneNumber;
        if (phoneNumber.length() == 10) {
            formattedPhoneNumber = String.format(Locale.US, "(%s) %s-%s",
                    phoneNumber.substring(0, 3),
                    phoneNumber.substring(3, 6),
                    phoneNumber.substring(6, 10));
        } else {
            formattedPhoneNumber = phoneNumber;
        }

        return formattedPhoneNumber;
    }

    /**
     * A new LatLng is built from the current address on each call, so it follows any address set
     * later through setAddress.
     */
    public LatLng getLatLng() {
        return new LatLng(this.getAddress().getLatitude(), this.getAddress().getLongitude());
    }

    public int getDeliveryOnly() {
        return this.deliveryOnly;
    }

    public double[] getDeliveryOnlyArray() {return this.deliveryOnlyArray;}

    public int getCashOnly() {
        return this.cashOnly;
    }

    public boolean isCashOnly() {
        return this.getCashOnly() > 0;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public CNRestaurantHoursCollective getHours() {
        return hours;
    }

    public void setHours(CNRestaurantHoursCollective hours) {
        this.hours = hours;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMenuDisclaimer(String menuDisclaimer) {
        this.menuDisclaimer = menuDisclaimer;
    }

    public void setHasDelivery(Boolean hasDelivery) {
        this.hasDelivery = hasDelivery;
    }

    public void setDeliveryOnly(int deliveryOnly) {
        this.deliveryOnly = deliveryOnly;
    }

    public void setCashOnly(int cashOnly) {
        this.cashOnly = cashOnly;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAddress(CNRestaurantAddress address) {
        this.address = address;
    }

    public Boolean getSpecialInstructionsBoolean() { return this.specialInstructionsBoolean; }
    public String getSpecialInstructions() { return this.specialInstructions; }
    /**
     * Turning instructions off also blanks the stored text, so the getter then returns "" instead
     * of the default hint; the flag is updated after the text in both branches.
     */
    public void setSpecialInstructions(Boolean hasInstructions, String instructions) {
        if (hasInstructions) {
            this.specialInstructions = instructions;
        } else {
            this.specialInstructions = "";
        }
        this.specialInstructionsBoolean = hasInstructions;
    }

    public boolean isPickupHasTip() {
        return pickupHasTip;
    }

    public void setPickupHasTip(boolean pickupHasTip) {
        this.pickupHasTip = pickupHasTip;
    }

    /**
     * Copies each JSON entry into the existing four-slot array by index; an entry that is not an
     * int is logged and its slot keeps the old value, as do slots past the JSON array's length.
     * For example, [5, 10] leaves {5, 10, 20, 25}.
     */
    public void setPickupCustomTipValues(JSONArray pickupCustomTipValues) {
        for (int i = 0; i < pickupCustomTipValues.length(); i++) {
            try {
                int val = pickupCustomTipValues.getInt(i);
                this.pickupCustomTipValues[i] = val;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the field itself, so a caller writing into the array changes this restaurant's
     * values.
     */
    public int[] getPickupCustomTipValues() {
        return pickupCustomTipValues;
    }

    public boolean isDeliveryHasTip() {
        return deliveryHasTip;
    }

    /**
     * Same index-by-index copy as the pickup setter, writing into the delivery array instead.
     */
    public void setDeliveryCustomTipValues(JSONArray deliveryCustomTipValues) {
        for (int i = 0; i < deliveryCustomTipValues.length(); i++) {
            try {
                int val = deliveryCustomTipValues.getInt(i);
                this.deliveryCustomTipValues[i] = val;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int[] getDeliveryCustomTipValues() {
        return deliveryCustomTipValues;
    }

    public void setDeliveryHasTip(boolean deliveryHasTip) {
        this.deliveryHasTip = deliveryHasTip;
    }

    public void setDeliveryOnlyArray(double[] arr) {
        this.deliveryOnlyArray = arr;
    }

    public String getPayment_processor_id() {
        return payment_processor_id;
    }

    public void setPayment_processor_id(String payment_processor_id) {
        this.payment_processor_id = payment_processor_id;
    }

    public void setNoOrderAhead(boolean noOrderAhead) {
        this.noOrderAhead = noOrderAhead;
    }
    public boolean getNoOrderAhead() {
        return noOrderAhead;
    }

    public String getManagedDeliveryID() {
        return managedDeliveryID;
    }

    public void setManagedDeliveryID(String nerdery_id) {
        this.managedDeliveryID = nerdery_id;
    }

    /**
     * True when the ID has at least one character; the field defaults to "", so a restaurant whose
     * payload lacks the key reports false.
     */
    public Boolean hasManagedDelivery() {
        if (this.managedDeliveryID.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
