package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Base class holding the address fields shared by the address models.
 * <p>	Declaring non-static class fields with tags the same as the JSON response cause Gson
 * <p> 	to set or create a new value.  Each tag indicates a particular piece of data contained within the JSON response.
 * <p> IF ANY TAG IS CHANGED OR REMOVED THERE HAVE TO BE APPROPRIATE CHANGES IN THE CORRESPONDING GSON CONSTRUCTED CLASS OTHERWISE NO DATA CAN BE SET FOR THAT FIELD.
 *
 */
public abstract class CNBaseAddress
{

	/**
	 * <p> JSON key for the city
	 */
	public static final String CITY = "city";
	/**
	 * <p> JSON key for the state
	 */
	public static final String STATE = "state";
	/**
	 * <p> JSON key for the zip
	 */
	public static final String ZIP = "zip";
	/**
	 * <p> JSON key for the first address line
	 */
	public static final String ADDRESS_1 = "street_address1";
	/**
	 * <p> JSON key for the second address line
	 */
	public static final String ADDRESS_2 = "street_address2";
	public static final String IS_GOOGLE_PLACE = "is_google_place";

	/**
	 * City this address is located in
	 */
									@SerializedName("city")			protected String city = "";
	/**
	 * State this address is located in
	 */
									@SerializedName("state")		protected String state = "";
	/**
	 * Zip this address is located in
	 */
									@SerializedName("zip")			protected String zip = "";
	/**
	 * First line of the address
	 */
									@SerializedName("street_address1")			protected String addressLine1 = "";
	/**
	 * Second line of the address
	 */
									@SerializedName("street_address2")			protected String addressLine2 = "";
	protected double latitude;
	protected double longitude;
	protected String formatted_address;
	
	@SerializedName(IS_GOOGLE_PLACE)
	protected Boolean is_google_place;
	
	protected String name;
	protected String address_string;
	

	public String getCity()
	{
		return this.city;
	}
	
	public String getState()
	{
		return this.state;
	}
	
	public String getZip()
	{
		return this.zip;
	}
	
	/**
	 * Returns the first line of the address this CNAddress represents.
	 * @return String: the first line of this address.
	 */
	public String getStreetAddress1()
	{
		return this.addressLine1;
	}
	
	/**
	 * Returns the second line of the address this CNAddress represents.
	 * @return String: the second line of this address.
	 */
	public String getStreetAddress2()
	{
		return this.addressLine2;
	}
	
	/**
	 * Returns whether this data came from google or not
	 * @return Boolean: true if this address is a google place
	 */
	public Boolean getIsGooglePlaces(){
		return is_google_place;
	}
	
	@Override
	public String toString() {
		return String.format(Locale.US, "%s, %s, %s %s", getStreetAddress1(), getCity(), getState(), getZip());
	}

	public String getName() {
		return this.name;
	}
	
	public String getAddress_string() {
		return address_string;
	}
	
	public double getLongitude()
	{
		return longitude;
	}

	public double getLatitude()
	{
		return  latitude;
	}
	

	public String getFormatted_address() {
		return formatted_address;
	}
}
