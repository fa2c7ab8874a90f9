/*
 * Parses a JSON company payload into a list of restaurant model objects. loadRestaurants clears
 * the list, then passes each entry of the "locations" array to loadRestaurant, together with the
 * top-level "name", which becomes each restaurant's company. loadRestaurant reads general details,
 * display properties, address, hours, delivery and pickup settings, any delivery-only area,
 * order-ahead limits and the payment processor id into a CNRestaurant, then appends it. A missing
 * required key raises JSONException from the org.json getters and aborts the load.
 */
package com.garrero.jimmysbackyardbbq.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list itself is the store: callers read it directly or through getArray, and loadRestaurants
 * replaces its contents.
 */
public class CNRestaurants
extends ArrayList<CNRestaurant>
{
	/**
	 * Fixed serialization version for the Serializable ArrayList this class inherits from.
	 */
	private final static long serialVersionUID = -8992899564406695522L;
	
	//----------------------------------------------------------------------------------------------
	public CNRestaurants()
	{
		
	}
	
	//----------------------------------------------------------------------------------------------
	public CNRestaurant[] getArray()
	{
		// Passing a presized typed array makes toArray return a CNRestaurant[] rather than an
		// Object[].
		return this.toArray(new CNRestaurant[this.size()]);
	}

	//----------------------------------------------------------------------------------------------
	public void loadRestaurants(String json)
	throws JSONException
	{
		JSONObject root = new JSONObject(json);
		JSONArray locations;
		
		// Clearing first makes each load replace the list rather than add to it. If parsing throws
		// part way, the list keeps only the restaurants added before the failure.
		this.clear();
		
		locations = root.getJSONArray("locations");
		for (int i = 0; i < locations.length(); i++)
		{
			// The company name is read from the root for every location, so all restaurants from
			// one load share the same company.
			loadRestaurant(locations.getJSONObject(i), root.getString("name"));
		}
	}

	//----------------------------------------------------------------------------------------------
	private void loadRestaurant(JSONObject locationData, String company)
	throws JSONException
	{
		CNRestaurant restaurant = new CNRestaurant();

		//general
		restaurant.setName(locationData.getString("name"));
		restaurant.setId(locationData.getInt("id"));
		restaurant.setPhone(locationData.getString("phone"));
		// display_properties and enable_special_instructions are read with getters, so a location
		// lacking either one fails the whole load.
		boolean hasSpecialInstructions = locationData.getJSONObject("display_properties").getBoolean("enable_special_instructions");
		if(hasSpecialInstructions){
		    // When instructions are enabled but the text is null, setSpecialInstructions is not
		    // called at all, and the restaurant keeps whatever CNRestaurant holds by default.
		    if(!locationData.getJSONObject("display_properties").isNull("special_instructions_text")){
		        String specialInstructionsText = locationData.getJSONObject("display_properties").getString("special_instructions_text");
                restaurant.setSpecialInstructions(hasSpecialInstructions, specialInstructionsText);
            }
        } else {
            // When instructions are disabled, they are stored with an empty text rather than null.
            String specialInstructionsText = new String();
            restaurant.setSpecialInstructions(hasSpecialInstructions, specialInstructionsText);
        }
		// The disclaimer is optional: a JSON null or a missing key leaves it unset.
		if(!locationData.getJSONObject("display_properties").isNull("menu_disclaimer")){
			restaurant.setMenuDisclaimer(locationData.getJSONObject("display_properties").getString("menu_disclaimer"));
        }
		// is_post_pay is stored as an int flag: true gives 1 and false gives 0.
		restaurant.setCashOnly(locationData.getBoolean("is_post_pay") ? 1 : 0);

		//address
		restaurant.setAddress(new CNRestaurantAddress(locationData.getJSONObject("address")));

		//hours and pickup / delivery
		JSONObject fulfillmentData = locationData.getJSONObject("fulfillment");
		// Hours are built from the whole fulfillment object, independently of the delivery and
		// pickup checks below.
		restaurant.setHours(new CNRestaurantHoursCollective(fulfillmentData));
		
		//we first check for delivery
        if(
            !fulfillmentData.isNull("delivery") &&
            fulfillmentData.has("delivery") &&
            fulfillmentData.getJSONObject("delivery").has("hours") &&
            fulfillmentData.getJSONObject("delivery").getJSONArray("hours").length() > 0)
            {
			        // Delivery counts as offered only when a delivery object exists and its hours
			        // array has at least one entry. An empty hours array is treated the same as no
			        // delivery.
			        restaurant.setHasDelivery(true);
                    restaurant.setDeliveryHasTip(fulfillmentData.getJSONObject("delivery").getJSONObject("tip").getBoolean("allows_tip"));
                    // Custom tip rates are stored only when suggested_rates is non-empty. Once
                    // delivery is on, the tip object and its suggested_rates array are both
                    // required.
                    if(fulfillmentData.getJSONObject("delivery").getJSONObject("tip").getJSONArray("suggested_rates").length() > 0)
                            restaurant.setDeliveryCustomTipValues(fulfillmentData.getJSONObject("delivery").getJSONObject("tip").getJSONArray("suggested_rates"));
                    // A null order_ahead under delivery means no minimum lead time, which is
                    // stored as 0.
                    if(!fulfillmentData.getJSONObject("delivery").isNull("order_ahead"))
                        restaurant.setMinLeadTimeDelivery(fulfillmentData.getJSONObject("delivery").getJSONObject("order_ahead").getInt("min_lead_time"));
                    else
                        restaurant.setMinLeadTimeDelivery(0);
                    if(!fulfillmentData.getJSONObject("delivery").isNull("managed_delivery_id"))
                        restaurant.setManagedDeliveryID(fulfillmentData.getJSONObject("delivery").getString("managed_delivery_id"));
			    }
			else
    			restaurant.setHasDelivery(false);
			
        // Pickup uses the same test as delivery: the object must be present and non-null, with a
        // non-empty hours array.
        if(
            !fulfillmentData.isNull("pickup") &&
            fulfillmentData.has("pickup") &&
            fulfillmentData.getJSONObject("pickup").has("hours") &&
            fulfillmentData.getJSONObject("pickup").getJSONArray("hours").length() > 0)
			{
	            // Offering both modes clears the delivery-only flag. With pickup alone, the flag
	            // is left untouched.
	            if(restaurant.getHasDelivery())
	                restaurant.setDeliveryOnly(0);
                    if(!fulfillmentData.getJSONObject("pickup").isNull("order_ahead"))
                        restaurant.setMinLeadTimePickup(fulfillmentData.getJSONObject("pickup").getJSONObject("order_ahead").getInt("min_lead_time"));
                    else
                        restaurant.setMinLeadTimePickup(0);
                    restaurant.setPickupHasTip(fulfillmentData.getJSONObject("pickup").getJSONObject("tip").getBoolean("allows_tip"));
                    if(fulfillmentData.getJSONObject("pickup").getJSONObject("tip").getJSONArray("suggested_rates").length() > 0)
                        restaurant.setPickupCustomTipValues(fulfillmentData.getJSONObject("pickup").getJSONObject("tip").getJSONArray("suggested_rates"));
			}
		else if(restaurant.getHasDelivery())
		{
			//setting delivery type and maps
			restaurant.setDeliveryOnly(1);
			//building the delivery map array based on the format given up
			//<type> <radius, points> /n
			//<radius> <meterValue> /n
			//<center> <latitude, longitude (as double)> /n
			//<points> <latitude, longitude (as double)> /n
			//it unwinds to look like this
			//<type> <radius, lat, long> or <type> <lat, long pairs>
			JSONObject deliveryMap = locationData.getJSONArray("delivery_only_maps").getJSONObject(0);
			// This branch is reached only when delivery is on and pickup is not. Only the first
			// delivery_only_maps entry is used, and a type other than radius or polygon leaves the
			// delivery-only array unset.
			if(deliveryMap.getString("type").compareTo("radius") == 0)
			{
				// The radius layout is {1, radius, lat, long}. For example, radius 1609 with
				// center [40.1, -75.2] gives {1, 1609, 40.1, -75.2}.
				double[] deliveryArray = {1, deliveryMap.getDouble("radius"), deliveryMap.getJSONArray("center").getDouble(0), deliveryMap.getJSONArray("center").getDouble(1) };
				restaurant.setDeliveryOnlyArray(deliveryArray);
			}
			else if(deliveryMap.getString("type").compareTo("polygon") == 0)
			{
				// The array has one slot for the type code plus two per point. Three points give
				// length 7, laid out as {2, lat0, long0, lat1, long1, lat2, long2}.
				double[] deliveryArray = new double[(deliveryMap.getJSONArray("points").length() * 2) + 1];
				deliveryArray[0] = 2;
				for(int j = 0; j < deliveryMap.getJSONArray("points").length(); j++)
				{
					// Point j lands at indices 2j+1 and 2j+2, just after the type code at index 0.
					deliveryArray[(j*2) + 1] = deliveryMap.getJSONArray("points").getJSONArray(j).getDouble(0);
					deliveryArray[(j*2) + 2] = deliveryMap.getJSONArray("points").getJSONArray(j).getDouble(1);
				}
				restaurant.setDeliveryOnlyArray(deliveryArray);
			}
		}
		
		// This location-level order_ahead is separate from the per-mode order_ahead values read
		// above.
		if(locationData.has("order_ahead") && !locationData.isNull("order_ahead"))
		{
			JSONObject orderAheadData = locationData.getJSONObject("order_ahead");
			
			// Each limit is optional and is left unset when null.
			if(!orderAheadData.isNull("max_lead_time"))
			{
				restaurant.setMaxLeadTime(orderAheadData.getInt("max_lead_time"));
			}

			if(!orderAheadData.isNull("min_lead_time"))
			{
				restaurant.setMinLeadTime(orderAheadData.getInt("min_lead_time"));
			}
		}
		else if (locationData.isNull("order_ahead"))
        {
            // isNull is true both for a missing key and for a JSON null, so this branch covers
            // every location the first branch does not.
            restaurant.setNoOrderAhead(true);
        }
		
		restaurant.setCompany(company);
		
		// payment_processor_id is required; if it is absent, getString throws and the load is
		// aborted.
		restaurant.setPayment_processor_id(locationData.getString("payment_processor_id"));
		//adding to the list of local restaurants
		restaurant.setCompany(company);
		// A restaurant is appended only after all its fields parse, so a failing location never
		// enters the list half-filled.
		this.add(restaurant);
	}
}
