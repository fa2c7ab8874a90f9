/*
 * Holds the order being built: items, order type, chosen time window, coupon, menu id, order id,
 * totals and the latest validation result. Adding an item wires the cart's amount-changed callback
 * into that item and fires it, so a listener can refresh totals whenever items or quantities
 * change. Choosing delivery or pickup also sets the delivery flag on the totals object. After
 * validation, resolveItemValidationErrors rewrites per-item error messages into readable text and
 * removes the offending items.
 */
package com.garrero.jimmysbackyardbbq.model;

import android.content.res.Resources;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * ITEM_REGEX matches validation keys made of "id", any one separator character and digits, such as
 * "id:3", where the digits index into the items list.
 */
public class CNShoppingCart
{
	//----------------------------------------------------------------------------------------------
	public static final String ITEM_REGEX = "^id.[0-9]*$";

	//----------------------------------------------------------------------------------------------
	private ArrayList<CNShoppingCartItem> items;
	/**
	 * The cart and every item added to it share this callback. It must be set through
	 * setAmountChangedListener before addItem is called, because addItem calls it without a null
	 * check.
	 */
	private SimpleCallback amountChanged;
	/**
	 * setValidation replaces this object wholesale. The instance created in the constructor lets
	 * hasItemErrors run before any validation result arrives.
	 */
	private CNShoppingCartValidation validation;
	private CNShoppingCartTotals totals;
	private CNOrderType orderType;
	/**
	 * Stays null until setSelectedTimeWindow is called.
	 */
	private CNTimeWindow selectedTimeWindow;
	private String specialInstructions, menuId, couponCode, orderId;
	
	//----------------------------------------------------------------------------------------------
	public CNShoppingCart(String menuId)
	{		
		// New carts default to pickup, but the totals' delivery flag is only set through
		// setOrderType, not here.
		this.orderType = CNOrderType.PICK_UP;
		this.specialInstructions = null;
		this.items = new ArrayList<CNShoppingCartItem>();
		this.totals = new CNShoppingCartTotals();
		this.menuId = menuId;
		this.validation = new CNShoppingCartValidation();
	}

	//----------------------------------------------------------------------------------------------
	public CNShoppingCartTotals getTotals()
	{
		return this.totals;
	}

	//----------------------------------------------------------------------------------------------
	public void setTotals(CNShoppingCartTotals cartTotals)
	{
		this.totals = cartTotals;
	}
	
	//----------------------------------------------------------------------------------------------
	public double getAdditionalTip()
	{
		// Reads from totals, so the value reflects whichever CNShoppingCartTotals was set last.
		return this.totals.getAdditionalTip();
	}

	//----------------------------------------------------------------------------------------------
	public String getCouponCode()
	{
		return this.couponCode;
	}
	
	//----------------------------------------------------------------------------------------------
	public void setCouponCode(String code)
	{
		this.couponCode = code;
	}
	
	//----------------------------------------------------------------------------------------------
	public CNOrderType getOrderType()
	{
		return this.orderType;
	}

	//----------------------------------------------------------------------------------------------
	public void setOrderType(CNOrderType orderType)
	{
		this.orderType = orderType;
		// Order types other than DELIVERY and PICK_UP change the stored type but leave the totals'
		// delivery flag as it was.
		if (orderType == CNOrderType.DELIVERY) { this.totals.setDelivery(true);  }
		else if (orderType == CNOrderType.PICK_UP) { this.totals.setDelivery(false); }
	}
	
	//----------------------------------------------------------------------------------------------
	public void addItem(CNShoppingCartItem item)
	{
		this.items.add(item);
		// The item gets the same callback, so later quantity changes on it also notify the cart's
		// listener.
		item.setAmountChangedListener(this.amountChanged);
		this.amountChanged.call();
	}

	//----------------------------------------------------------------------------------------------
	public CNShoppingCartItem[] getItems()
	{
		// Returns a fresh array, so adding to or removing from it does not change the cart.
		return this.items.toArray(new CNShoppingCartItem[this.items.size()]);
	}

	//----------------------------------------------------------------------------------------------
	public int getTotalQuantity()
	{
		int totalQuant = 0;
		
		for (CNShoppingCartItem item : this.items)
		{
			totalQuant += item.getQuantity();
		}
		
		return totalQuant;
	}

	//----------------------------------------------------------------------------------------------
	public boolean hasItems()
	{
		// Unlike hasData, this method sums quantities. A cart holding only zero-quantity items
		// returns false here but true from hasData.
		boolean hasData = false;
		int totalQuant = 0;
		
		for (CNShoppingCartItem item : this.items)
		{
			totalQuant += item.getQuantity();
		}
		
		if (totalQuant > 0)
		{
			hasData = true;
		}

		return hasData;
	}
	
	//----------------------------------------------------------------------------------------------
	public CNTimeWindow getSelectedTimeWindow()
	{
		return this.selectedTimeWindow;
	}

	//----------------------------------------------------------------------------------------------
	public void setSelectedTimeWindow(CNTimeWindow timeWindow)
	{
		this.selectedTimeWindow = timeWindow;
	}

	//----------------------------------------------------------------------------------------------
	public void setValidation(CNShoppingCartValidation validation) 
	{
		this.validation = validation;
	}

	//----------------------------------------------------------------------------------------------
	public CNShoppingCartValidation getValidation()
	{
		return this.validation;
	}

	//----------------------------------------------------------------------------------------------
	public void resolveItemValidationErrors()
	{
		ArrayList<Integer> indicies;
		Integer index;
		Resources resources;
		String name;
		
		// With no validation set, nothing is rewritten or removed.
		if (this.validation != null)
		{
			resources = GarreRoApplication.getAppContext().getResources();
			HashMap<String, String> validationErrors = this.validation.getErrors();
			indicies = new ArrayList<Integer>();
			// Messages are replaced while the keys are being iterated. Putting a new value under
			// an existing HashMap key is not a structural change, so the iteration carries on.
			for (String id : validationErrors.keySet())
			{
				if (id.matches(ITEM_REGEX))
				{
					// Stripping "id:" leaves the item index, so "id:2" becomes 2.
					index = Integer.parseInt(id.replace("id:", ""));
					// Out-of-range indices are ignored: their message stays as it was and no item
					// is removed.
					if (index < this.items.size() && index >= 0)
					{
						indicies.add(index);
						name = this.items.get(index).getName();
						// Any message containing "ption", as in option or Option, is rewritten as
						// a missing-option message. Every other message becomes an
						// unavailable-item message, and both embed the item name.
						if (validationErrors.get(id).contains("ption"))
						{
							validationErrors.put(id, String.format(Locale.US, resources.getString(R.string.modal_validation_item_missing_option), name));							
						}
						else
						{
							validationErrors.put(id, String.format(Locale.US, resources.getString(R.string.modal_validation_item_unavailable), name));														
						}
					}
				}
			}

			// Items are removed from the highest index down so that lower indices stay valid. With
			// errors on 1 and 3 in a four-item cart, index 3 goes first, then 1, leaving the items
			// that were at 0 and 2.
			for (int i = this.items.size() - 1; i >= 0; i--)
			{
				if (indicies.contains(i))
				{
					this.items.remove(i);
				}
			}
		}
	}

	//----------------------------------------------------------------------------------------------
	public boolean hasItemErrors()
	{
		// Depends on validation being non-null; setValidation(null) would make this call throw.
		return this.validation.hasErrorRegex(ITEM_REGEX);
	}

	//----------------------------------------------------------------------------------------------
	public boolean hasData()
	{
		return (this.items.size() > 0);
	}

	//----------------------------------------------------------------------------------------------
	public void setAmountChangedListener(SimpleCallback amountChanged)
	{
		this.amountChanged = amountChanged;
	}

	//----------------------------------------------------------------------------------------------
	public String getMenuID()
	{
		return this.menuId;
	}
	
	//----------------------------------------------------------------------------------------------
	public void setMenuID(String id)
	{
		this.menuId = id;
	}
	
	//----------------------------------------------------------------------------------------------
	public String getSpecialInstructions()
	{
		return this.specialInstructions;
	}
	
	//----------------------------------------------------------------------------------------------
	public double getEstimatedSubTotal()
	{
		// Sums each item's estimated price, which already includes that item's quantity.
		double subtotal = 0.0;
		
		for (CNShoppingCartItem item : this.items)
		{
			subtotal += item.getEstimatedPrice();
		}
		
		return subtotal;
	}

	//----------------------------------------------------------------------------------------------
	public void setOrderId(String id)
	{
		this.orderId = id;
	}

	//----------------------------------------------------------------------------------------------
	public String getOrderId()
	{
		return this.orderId;
	}
}
