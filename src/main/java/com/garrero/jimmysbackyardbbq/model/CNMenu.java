package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.MenuItem;
import com.garrero.jimmysbackyardbbq.model.api2.Modifier;
import com.garrero.jimmysbackyardbbq.model.api2.ModifierCategory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <em>Model</em>: an object representation for mapping the JSON returned
 * in a menu to a Java POJO.
 */
public class CNMenu {
	
	// NOTE: omit properties we are not interested in.
	
	/**
	 * The name of the menu (e.g. Lunch, Dinner)
	 */
									@SerializedName("name")			private String name;
	
	/**
	 * A List containing all the menu items for this menu.
	 */
									@SerializedName("items")		private CNMenuItem[] items;

									private String id;
									
	
	public String getName() {
		return name;
	}

	public CNMenuItem[] getItems() {
		return items;
	}

	public String getId() {
		return id;
	}

	public CNMenu(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	/**
	 * Sets the menu items associated with this menu.
	 * @param modifiers			HashMap<String, Modifier> of the modifiers associated with this menu.
	 * @param modifier_categories HashMap<String, ModifierCategory> of the modifier categories associated with this menu.
	 * @param menu_items 	HashMap<String, MenuItem> of the menu items associated with this menu. 
	 */
	public void addApi2Items(final HashMap<String,Modifier> modifiers, final HashMap<String, ModifierCategory> modifier_categories, final HashMap<String,MenuItem> menu_items) {
	
		
		final ArrayList<CNMenuItem> tempItems = new ArrayList<CNMenuItem>();
		final ArrayList<String> hiddenMetaIDs = new ArrayList<String>();
			
		// Setup meta items and the non meta items not already hidden by a meta item
		for( MenuItem item : menu_items.values()) {
			if(item.isMeta()){
				final CNMenuItemMetaCollection metaItem = new CNMenuItemMetaCollection(item, modifiers, modifier_categories,menu_items);
				tempItems.add(metaItem);
				hiddenMetaIDs.addAll(metaItem.getIds());
				continue;
			}
			if(!hiddenMetaIDs.contains(item.getId())){
				tempItems.add(new CNMenuItem(item, modifiers, modifier_categories));
			}
		}
		
		// Remove the hidden items
		for (int i = tempItems.size() -1; i>= 0;i--) {
			if (!(tempItems.get(i) instanceof CNMenuItemMetaCollection) && hiddenMetaIDs.contains(tempItems.get(i).getId())) {
				tempItems.remove(i);
			}
		}
		
		this.items = tempItems.toArray(new CNMenuItem[tempItems.size()]);
	}

}
