package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.MenuItem;
import com.garrero.jimmysbackyardbbq.model.api2.Modifier;
import com.garrero.jimmysbackyardbbq.model.api2.ModifierCategory;
import com.garrero.jimmysbackyardbbq.model.api2.ServingSizeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * A menu item made of several child items, one per serving size. Its own id, name, description and
 * options come from the default child.
 */
public class CNMenuItemMetaCollection extends CNMenuItem {
	
	private ArrayList<CNMenuItem> items = new ArrayList<CNMenuItem>();
	
	/**
	 * If the item is not meta or lacks serving size details, the collection stays empty: items is
	 * empty, servingSizes is null and id is "".
	 */
	public CNMenuItemMetaCollection( final MenuItem _item, final HashMap<String,Modifier> modifiers, final HashMap<String,ModifierCategory> categories, final HashMap<String, MenuItem> menu_items) {

		if (_item.isMeta() && _item.getMeta_item_details() != null && _item.getMeta_item_details().getServing_size_group() != null) {
			servingSizeSetup(_item.getMeta_item_details().getServing_size_group(), modifiers, categories, menu_items);
		}
	}
	
	private void servingSizeSetup(ServingSizeGroup servingSizeGroup,final HashMap<String,Modifier> modifiers, final HashMap<String,ModifierCategory> categories, final HashMap<String, MenuItem> menu_items) {
		
		items = new ArrayList<CNMenuItem>();
		
		// One serving size per child, in child order. The group needs at least one child, because
		// index 0 is read after the loop.
		servingSizes = new CNMenuItemServingSize[servingSizeGroup.getChild_ids().length];
		
		int count = 0;
		for(String item_id : servingSizeGroup.getChild_ids()) {
			
			// menu_items must hold every child id; a missing one fails at item.getSize().
			final MenuItem item = menu_items.get(item_id); 
			// Only the default child fills this object's id, name, description and options. If the
			// default id is not a child, id stays "".
			if(item_id.equals(servingSizeGroup.getDefault_id())) {
				this._Api2_setup(item, modifiers, categories);
			}
				
			servingSizes[count++] = new CNMenuItemServingSize(item.getSize(), item.getPrice(), item.getId());
			
			// items keeps child order; it is not reordered with servingSizes.
			items.add(new CNMenuItem(item, modifiers, categories));
		}
		

		// Move the default serving size to the front
		if (!servingSizes[0].getId().equals(servingSizeGroup.getDefault_id())) {
			// The default is swapped into slot 0, so the other sizes may change order. For
			// example, children [a, b, c] with default c give [c, b, a].
			for( int i = 0; i < servingSizes.length; i++) {
				// Index 0 was already checked above.
				if (i > 0) {
					if (servingSizes[i].getId().equals(servingSizeGroup.getDefault_id())) {
						CNMenuItemServingSize temp = servingSizes[0];
						servingSizes[0] = servingSizes[i];
						servingSizes[i] = temp;
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Returns the ids of the contained menuItems.
	 * @return Collection<? extends String> of the ids of all the menu items represented by this item.
	 */
	public Collection<? extends String> getIds() {
		
		// Ids come out in child order, not serving size order.
		ArrayList<String> result = new ArrayList<String>();
		for(CNMenuItem item:this.items) {
			result.add(item.getId());
		}
		
		return result;
	}
	
	/**
	 * Gets the contained CNMenuItem by id, if the menu item is not meant to be represented by an id if will return the 
	 * CNMenuItemMetaCollecion's super (this) object.
	 * @param id String containing the id of the requested item.
	 * @return CNMenuItem representing the item requested by id. 
	 */
	public CNMenuItem getItem(final String id) {
		
		for(CNMenuItem item : this.items) {
			if(item.getId().equals(id)) {
				return item;
			}
		}
		
		// Never returns null. An unknown id yields the collection itself, which carries the
		// default child's fields.
		return this;
		
	}

}
