/*
 * Holds the menus parsed from an API2 JSON response, converted into the CNMenu model, together
 * with the menu's ID. loadMenusAPI2 replaces the whole list. addMenuDisclaimer puts a pseudo-menu
 * at the front, so it must run after loading or the load's clear would remove it. Parsing uses a
 * Gson whose boxed Double and Integer adapters read values from strings and turn text that does
 * not parse into zero instead of failing.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.Menu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

public class CNMenus extends ArrayList<CNMenu>
{
	private static final long serialVersionUID = 6358191545292244426L;

	private String menuId;

	public CNMenu [] getArray() {
		// Because the array has exactly size() slots, toArray fills it and returns this same
		// array.
		CNMenu [] resultArray = new CNMenu[this.size()];

		return this.toArray(resultArray);
	}

	public void loadMenusAPI2(String responseJSON)
	{
		// The list is cleared first so that a second load replaces the previous menus instead of
		// appending to them.
		this.clear();
		Gson gsonReader = this.getNumberSafeGsonReader();
		Menu menu = gsonReader.fromJson(responseJSON, Menu.class);
		this.addAll(menu.getAPI1Model());
		this.menuId = menu.getId();
	}

	public void addMenuDisclaimer(String disclaimer){
		// Inserting at index 0 shifts every loaded menu down by one, so the disclaimer is always
		// first and has the ID "0".
		this.add(0, new CNMenu("0", disclaimer));
	}

	public String getMenuId() {
		return this.menuId;
	}

	public void setMenuId(String id) {
		this.menuId = id;
	}

	public Gson getNumberSafeGsonReader() {

		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Double.class, new TypeAdapter<Double>() {
			// On write, null becomes JSON null and any other value is written as a plain number.
			@Override public void write(JsonWriter out, Double value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				out.value(value);

			}

			@Override public Double read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				// nextString accepts both JSON number and JSON string tokens, so 12.5 and "12.5"
				// both parse.
				String stringValue = in.nextString();

				try {
					Double value = Double.parseDouble(stringValue);
					return value;
				} catch (NumberFormatException e) {
					// Text such as "N/A" gives 0.0 instead of throwing, so one bad field does not
					// stop the whole response from parsing.
					return 0d;
				}
			}
		});

		builder.registerTypeAdapter(Integer.class, new TypeAdapter<Integer>() {
			@Override public void write(JsonWriter out, Integer value) throws IOException {
				if (value == null) {
					out.nullValue();
					return;
				}
				out.value(value);
			}

			@Override public Integer read(JsonReader in) throws IOException {
				if (in.peek() == JsonToken.NULL) {
					in.nextNull();
					return null;
				}
				String stringValue = in.nextString();

				try {
					// Integer.parseInt rejects decimals, so "3.0" or 3.0 gives 0, not 3.
					Integer value = Integer.parseInt(stringValue);
					return value;
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		});

		return builder.create();
	}

}
