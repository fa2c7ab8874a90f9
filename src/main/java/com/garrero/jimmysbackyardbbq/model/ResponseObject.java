/*
 * Holds the orders, menus and restaurants arrays that Gson maps from JSON keys of the same names;
 * a field stays null when its key is absent.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.google.gson.annotations.SerializedName;

public class ResponseObject {
	
	@SerializedName("orders")
	private CNPastOrder[] orders;
	
	@SerializedName("menus")
	private CNMenu[] menus;
	
	@SerializedName("restaurants")
	private CNRestaurant[] restaurants;


	
	
	/**
	 * Each getter returns the stored array itself, so callers share it. Orders can only be read,
	 * while menus and restaurants can also be replaced.
	 */
	public CNPastOrder[] getOrders(){
		return orders;
	}

	public CNMenu[] getMenus() {
		return menus;
	}

	public CNRestaurant[] getRestaurants(){
		return restaurants;

	}
	
	public void setMenus( CNMenu[] theMenus ) {
		menus = theMenus;
	}
	
	
	public void setRestaurants( CNRestaurant[] theRestaurants ) {
		restaurants = theRestaurants;
	}
	
}
