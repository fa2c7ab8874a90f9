package com.garrero.jimmysbackyardbbq.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Address with settable fields that can be written out as JSON
 *
 */
public class CNBaseAddressMutable extends CNBaseAddress{
	
	/**
	 * Country this address is located in
	 */
									@SerializedName("country")			protected String country = "";
	private LatLng latLng;

	/**
	 * Sets the city for this address
	 * @param city String: the city of the address
	 */
	public void setCity(final String city)
	{
		this.city = city;
	}
	
	/**
	 * Sets the state for this address
	 * @param state String: the state of the address
	 */
	public void setState(final String state)
	{
		this.state = state;
	}
	
	/**
	 * Sets the zip for this address
	 * @param zip String: the zip of the address
	 */
	public void setZip(final String zip)
	{
		this.zip = zip;
	}
	
	@Override
	public String getZip() {
		return this.zip;
	}

	/**
	 * Sets the first addressLine1 of this address
	 * @param addressLine1 String: the first line of the address
	 */
	public void setAddressLine1(final String addressLine1)
	{
		this.addressLine1 = addressLine1;
	}
	
	/**
	 * Sets the second line of the address this CNAddress represents.
	 * @param addressLine2 String: the second line of the address this CNAddress represents
	 */
	public void setAddressLine2(final String addressLine2)
	{
		
		this.addressLine2 = addressLine2;
	}
	
	
	public Object getJSON() throws JSONException {
        JSONObject lJSON = new JSONObject();
        lJSON.put(STATE, this.state);
        lJSON.put(ADDRESS_1, this.addressLine1);
        lJSON.put(ADDRESS_2, this.addressLine2);
        lJSON.put(ZIP, this.zip);
        lJSON.put(CITY, this.city);
        if(this.getCountry() != null && !this.country.isEmpty())
            lJSON.put("country", this.country);
        else
            lJSON.put("country", "USA");

        if(latLng!=null){
            lJSON.put("latitude",""+latLng.latitude);
            lJSON.put("longitude", ""+latLng.longitude);
        }

        return lJSON;
    }

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public LatLng getLatLng(){
		return latLng;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
