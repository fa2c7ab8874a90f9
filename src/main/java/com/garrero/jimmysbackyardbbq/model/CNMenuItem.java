package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.model.api2.MenuItem;
import com.garrero.jimmysbackyardbbq.model.api2.Modifier;
import com.garrero.jimmysbackyardbbq.model.api2.ModifierCategory;
import com.garrero.jimmysbackyardbbq.util.CNMath;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <em>Model</em>: an object representation for mapping the JSON returned
 * in a menu to a Java POJO.
 */
public class CNMenuItem {

	// NOTE: omit properties we are not interested in.
	
	/**
     * An id for this menu item.
     */
									@SerializedName("id")			private String id = "";
	
	/**
	 * The name of the item as shown on the menu
	 */
									@SerializedName("name")			private String name;

	/**
	 * The delivery charge for this item
	 */
	                                @SerializedName("delivery_charge") private String deliveryCharge;
	/**
	 * Description of the item as shown on the menu
	 */                             
									@SerializedName("description")	private String description = "";

	/**
	 * The serving sizes and prices for this menu item.
	 */
									@SerializedName("serving_sizes")protected CNMenuItemServingSize[] servingSizes;

	/**
	 * Boolean indicating if an item is marked as a favorite
	 */                             
                                	@SerializedName("is_favorite")	private boolean isFavorite = false;

	/**
	 * A List containing all the options for this menu item.
	 */                             
                                	@SerializedName("options")		private CNMenuItemOption[] options;

                                	/* ************************* *
                                	 * CONSTRUCTORS			     *
                                	 * ************************* */
	/**
	 * Basic constructor
	 * 
	 */
	public CNMenuItem() {
		
	}
	
	/**
	 * An API 2 based menu item object
	 * @param _item MenuItem API original item
	 * @param modifiers	HashMap<String, Modifier> of the modifiers associated with this menu.
	 * @param modifier_categories HashMap<String, ModifierCategory> of the modifier categories associated with this menu.
	 */
	public CNMenuItem(final MenuItem _item, final HashMap<String,Modifier> modifiers, final HashMap<String, ModifierCategory> modifier_categories) {
		_Api2_setup(_item, modifiers, modifier_categories);
		// An API 2 item always gets exactly one serving size, built from its own size, price and
		// id.
		this.servingSizes = new CNMenuItemServingSize[1];
		
		servingSizes[0] = new CNMenuItemServingSize(_item.getSize(), _item.getPrice(), _item.getId());
	}
	
									/* ************************* *
                                	 * GETTERS / SETTERS		 *
                                	 * ************************* */
	
	public String getName() {
		return name;
	}
	public Double getDeliveryCharge(){
		return CNMath.toDouble(deliveryCharge);
	}
	public String getDescription() {
		return description;
	}
	
	public String getId() {
		return id;
	}

	public CNMenuItemServingSize [] getServingSizes() {
		return servingSizes;
	}

	public CNMenuItemOption [] getOptions() {
		return options;
	}
	
	/**
     * Determines if this item has options which are required.
     * @return boolean: true if this item has required options, otherwise false if it is not required
     */
	public boolean hasRequiredOptions() {
		// This is the only option method that tolerates null options. The others iterate options
		// directly and need it non-null.
		if( this.options == null ) {
			return false;
		}
		for( CNMenuItemOption option : this.options ) {
			if ( option.getMinQty() > 0 )
				return true;
		}

		return false;
	}
	
	/** Returns the ids of the options with a minimum quantity above zero. */
    public String[] getRequiredOptionIDs() {
        ArrayList<String> requiredOptionIDs = new ArrayList<String>();

        for( CNMenuItemOption option : this.options ) {
            if ( option.getMinQty() > 0 )
                requiredOptionIDs.add(option.getId());
        }

        return  requiredOptionIDs.toArray(new String[requiredOptionIDs.size()]);
    }
    
    /** Returns the minimum quantity of the option with the given id, or 0 if there is none. */
    public int getRequiredCountForID(String requiredID) {
        // Returns the minimum of the first option with that id.
        int requiredCount = 0;
        for( CNMenuItemOption option : this.options ) {
            if(option.getId().equals(requiredID)) {
                return option.getMinQty();
            }
        }
        return requiredCount;
    }
    
    /**
     * Gets the option name for the given option id
     * @param optionId String ID of the option to get the name of
     * @return String name of the given option
     */
    public String getOptionName(final String optionId) {
        for( CNMenuItemOption o : options ) {
            if(optionId.equals(o.getId())) {
                // The option's category is returned as its name.
                return o.getCategory();
            }
        }
        return null;
    }

    /**
     * Builds CNMenuItemOption's for this menu item as a HashMap
     * @return HashMap<String, CNMenuItemOption> representing the options for this menu item.
     */
	public HashMap<String, CNMenuItemOption> getOptionMap() {
		
		final HashMap<String, CNMenuItemOption> returnValue = new HashMap<String, CNMenuItemOption>();
		for (CNMenuItemOption o : this.options) {
			// If two options share an id, the later one wins.
			returnValue.put(o.getId(), o);
		}
		
		return returnValue;
	}

	 /**
     * Copies contained values to this object.
     * @param _menuItem The MenuItem API object this item is to be built from
     * @param modifiers The HashMap<String, Modifier> or all available modifiers in this environment
     * @param modifier_categories the HashMap<String, ModifierCategory> of all available modifier categories in the current zone.
     */
	protected void _Api2_setup(final MenuItem _menuItem, final HashMap<String,Modifier> modifiers, final HashMap<String, ModifierCategory> modifier_categories) {
		
		this.id = _menuItem.getId();
		this.name = _menuItem.getName();
		this.description = _menuItem.getDescription();
		
		// Without modifier categories, options keeps its previous value, which is null on a new
		// object.
		if(_menuItem.getModifier_categories() != null) {
			this.options = new CNMenuItemOption[_menuItem.getModifier_categories().length];
			for( int i = 0; i < _menuItem.getModifier_categories().length; i++) {
				// Options follow the item's category id order, each looked up in the zone-wide
				// category map.
				this.options[i] = new CNMenuItemOption(modifier_categories.get(_menuItem.getModifier_categories()[i]), modifiers);
			}
		}
	}
	
	public boolean compareOptions(final CNMenuItem _other_item) {

		// The check is one-way: it is true when every option id here also appears in the other
		// item. For example, ids [a] against [a, b] is true, but [a, b] against [a] is false.
		for(CNMenuItemOption option : this.options) {

			boolean matchFound = false;
			for(CNMenuItemOption otheroption : _other_item.getOptions()) {
				if(option.getId().equals(otheroption.getId())) {
					matchFound = true;
					break;
				}
			}
			
			if (!matchFound) {
				return false;
			}
		}
		
		return true;
	}
	
}
