/*
 * Represents one menu item as placed in the cart: the source menu item, a chosen serving size, a
 * quantity, free-text instructions and the selected option values. Selections are kept as a flat
 * list, matched by option value id and grouped on demand by parent option id; the same grouping
 * drives the required-option checks and the missing-option messages. Price is the size price plus
 * each selected option's price, multiplied by quantity. When the menu item is a
 * CNMenuItemMetaCollection, picking a size swaps in the sized variant through changeItem and drops
 * options that variant does not offer. Quantity changes notify the cart through the shared
 * callback.
 */
package com.garrero.jimmysbackyardbbq.model;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CNShoppingCartItem
implements ICNItem
{
	//----------------------------------------------------------------------------------------------
	private String id, name, instructions;
	/**
	 * Starts at 1. setQuantity stores any int without a range check.
	 */
	private int quantity;
	/**
	 * The constructor always sets this. A menu item without serving sizes gets a zero-price size
	 * built from its own name and id.
	 */
	private CNShoppingCartItemSize size;
	private ArrayList<CNShoppingCartItemOption> options;
	private CNMenuItem item;
	private SimpleCallback amountChanged;
	/**
	 * Set only when the item is a CNMenuItemMetaCollection. A non-null value makes setSize switch
	 * the underlying item.
	 */
	private CNMenuItemMetaCollection meta;
	
	//----------------------------------------------------------------------------------------------	
	public CNShoppingCartItem(CNMenuItem item)
	{
		this.item = item;
		this.id = item.getId();
		this.name = item.getName();
		this.options = new ArrayList<CNShoppingCartItemOption>();
		if(item.getServingSizes() != null) {
            // The first serving size becomes the default choice.
            this.size = new CNShoppingCartItemSize(item.getServingSizes()[0]);
        } else {
            this.size = new CNShoppingCartItemSize(0.0, item.getName(), item.getId());
        }
		this.quantity = 1;
		if (item instanceof CNMenuItemMetaCollection)
		{
			this.meta = (CNMenuItemMetaCollection)item;
		}
	}
	
	//----------------------------------------------------------------------------------------------	
	public void changeItem(CNMenuItem item)
	{
		ArrayList<Integer> markedForDelete;
		int i = 0;
		
		// id and name are refreshed from the new item, so any earlier setId or setName value is
		// lost.
		this.item = item;
		this.id = item.getId();
		this.name = item.getName();
		markedForDelete = new ArrayList<Integer>();
		for (CNShoppingCartItemOption option : this.options)
		{
			// An option is kept only if its parent option id still exists in the new item's option
			// map.
			if (item.getOptionMap().get(option.getParentOptionID()) == null)
			{
				markedForDelete.add(i);
			}
			i++;
		}
		
		// remove by index, highest first so earlier indices stay valid
		for (int j = markedForDelete.size() - 1; j >= 0; j--)
		{
			// intValue makes this call remove(int), which removes by position. Passing the Integer
			// itself would select remove(Object) and find no match.
			this.options.remove(markedForDelete.get(j).intValue());
		}
		
		// The size resets to the new item's default. setSize depends on overwriting it right after
		// this call.
		this.size = (item.getServingSizes() != null) ? new CNShoppingCartItemSize(item.getServingSizes()[0])
				: new CNShoppingCartItemSize(0.0, item.getName(), item.getId());
	}

	//----------------------------------------------------------------------------------------------		
	public CNMenuItem getItem()
	{
		return this.item;
	}

	//----------------------------------------------------------------------------------------------		
	public void setItem(CNMenuItem item)
	{
		this.item = item;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public String getId()
	{
		return this.id;
	}
	
	//----------------------------------------------------------------------------------------------
	public void setId(String id)
	{
		this.id = id;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public String getInstructions()
	{
		return this.instructions;
	}
	
	//----------------------------------------------------------------------------------------------
	public void setInstructions(String instructions)
	{
		this.instructions = instructions;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public String getName()
	{
		return this.name;
	}
	
	//----------------------------------------------------------------------------------------------
	public void setName(String name)
	{
		this.name = name;
	}
	
	//----------------------------------------------------------------------------------------------
	@Override
	public int getQuantity()
	{
		return this.quantity;
	}

	//----------------------------------------------------------------------------------------------	
	@Override
	public void setQuantity(int quant)
	{
		this.quantity = quant;
		// The callback is optional here, unlike in the cart's addItem.
		if (this.amountChanged != null) { this.amountChanged.call(); }
	}
	
	//----------------------------------------------------------------------------------------------	
	@Override
	public CNShoppingCartItemSize getSize()
	{
		return this.size;
	}

	//----------------------------------------------------------------------------------------------	
	public void setSize(CNMenuItemServingSize size)
	{
		if (this.meta != null)
		{
			// The variant is looked up by the chosen size's id. It replaces the item, id and name,
			// and incompatible options are dropped, before the size is stored.
			this.changeItem(this.meta.getItem(size.getId()));
		}
		// This must come after changeItem, because changeItem resets size to the variant's
		// default.
		this.size = new CNShoppingCartItemSize(size);
	}

	//----------------------------------------------------------------------------------------------	
	@Override
	public CNShoppingCartItemOption[] getOptions()
	{
		return this.options.toArray(new CNShoppingCartItemOption[this.options.size()]);
	}

	//----------------------------------------------------------------------------------------------	
	@Override
	public HashMap<String, ArrayList<ICNOption>> getRequiredOptions()
	{
		HashMap<String, ArrayList<ICNOption>> map;
		ArrayList<ICNOption> list;
		
		map = new HashMap<String, ArrayList<ICNOption>>();
		// Groups required selections by parent option id. For example, two values under option
		// "s1" give {"s1": [both values]}.
		for (CNShoppingCartItemOption option : this.options)
		{
			if (option.isRequired())
			{
				// A list is created for a parent id only when needed, so only parents with at
				// least one matching selection appear as keys.
				list = map.get(option.getParentOptionID());
				if (list == null)
				{
					list = new ArrayList<ICNOption>();
					map.put(option.getParentOptionID(), list);
				}
				list.add(option);
			}
		}

		return map;
	}

	//----------------------------------------------------------------------------------------------	
	@Override
	public HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions()
	{
		// Same grouping as getRequiredOptions, but for selections that are not required.
		HashMap<String, ArrayList<ICNOption>> map;
		ArrayList<ICNOption> list;
		
		map = new HashMap<String, ArrayList<ICNOption>>();
		for (CNShoppingCartItemOption option : this.options)
		{
			if (!option.isRequired())
			{
				list = map.get(option.getParentOptionID());
				if (list == null)
				{
					list = new ArrayList<ICNOption>();
					map.put(option.getParentOptionID(), list);
				}
				list.add(option);
			}
		}

		return map;
	}

	//----------------------------------------------------------------------------------------------	
	public ArrayList<CNMenuItemOptionValue> getSelectedOptionFor(CNMenuItemOption option, ArrayList<CNMenuItemOptionValue> list)
	{
		// A caller-supplied list is added to rather than cleared, so selections for several
		// options can be gathered into one list.
		if (list == null)
		{
			list = new ArrayList<CNMenuItemOptionValue>();
		}

		for (CNShoppingCartItemOption scio : this.options)
		{
			if (scio.getParentOptionID().equals(option.getId()))
			{
				list.add(scio.getValue());
			}
		}
		
		return list;
	}

	//----------------------------------------------------------------------------------------------	
	public void addOption(CNMenuItemOptionValue value, CNMenuItemOption option)
	{
		CNShoppingCartItemOption found;
		
		found = null;
		for (CNShoppingCartItemOption scio : this.options)
		{
			// Duplicates are ignored: a value that is already selected adds nothing. No per-option
			// limit is enforced here.
			if (scio.getOptionValueID().equals(value.getId()))
			{
				found = scio;
				break;
			}
		}
		
		if (found == null)
		{
			// New selections are appended, so getOptions returns them in the order they were
			// chosen.
			this.options.add(new CNShoppingCartItemOption(value, option));
		}
	}

	//----------------------------------------------------------------------------------------------	
	public void removeOption(CNMenuItemOptionValue value)
	{
		if (this.options.size() == 0) { return; }
		
		// Only the last matching entry is removed.
		for (int i = this.options.size() - 1; i >= 0; i--)
		{
			if (this.options.get(i).getOptionValueID().equals(value.getId()))
			{
				this.options.remove(i);
				break;
			}
		}		
	}

	//----------------------------------------------------------------------------------------------	
	public void removeAllOptionsFor(CNMenuItemOption option)
	{
		if (this.options.size() == 0) { return; }
		
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = this.options.size() - 1; i >= 0; i--)
		{
			if (this.options.get(i).getParentOptionID().equals(option.getId()))
			{
				this.options.remove(i);
			}
		}				
	}

	//----------------------------------------------------------------------------------------------	
	public double getPrice()
	{
		// For example, a unit price of 10.00 with quantity 2 gives 20.00.
		return (this.getUnitPrice() * this.quantity);
	}

	//----------------------------------------------------------------------------------------------	
	public double getUnitPrice()
	{
		double price = 0.0;
		CNShoppingCartItemOption[] options;
		CNShoppingCartItemSize size;
		
		size = this.getSize();
		if (size != null)
		{
			// Price starts from the size and options are added on top. A size at 8.50 with options
			// at 1.00 and 0.50 gives 10.00.
			price = size.getPrice();
		}

		options = this.getOptions();
		for (CNShoppingCartItemOption option : options)
		{
			price += option.getPrice();
		}
		
		return price;
	}

	//----------------------------------------------------------------------------------------------	
	@Override
	public boolean needsToShowSize()
	{
		// A size picker is needed only when there is more than one size.
		return (this.item.getServingSizes() != null && this.item.getServingSizes().length > 1);
	}

	//----------------------------------------------------------------------------------------------	
	public boolean hasAllRequiredOptions()
	{
		int quantReq, quantMade;
		boolean hasAll;
		String[] reqIDs;
		
		hasAll = true;
		// Items without required options pass straight away.
		if (this.item.hasRequiredOptions())
		{
			reqIDs = this.item.getRequiredOptionIDs();
			for (String optionId : reqIDs)
			{
				
				// Required counts come from the menu item, and selections are matched to them by
				// parent option id.
				quantReq = this.item.getRequiredCountForID(optionId);
				quantMade = 0;
				for (CNShoppingCartItemOption option : this.options)
				{
					if (option.getParentOptionID().equals(optionId))
					{
						quantMade += 1;
					}
				}
				
				// Checking stops at the first option that falls short. An option needing 2
				// selections with only 1 made gives false.
				if (quantMade < quantReq)
				{
					hasAll = false;
					break;
				}
			}			
		}
		
		return hasAll;
	}
	
	//----------------------------------------------------------------------------------------------
	public String[] getMissingReqOptionTitles()
	{
		boolean hasAll;
		int quantReq, quantMade;
		String[] reqIDs;
		ArrayList<String> missingReqs;
		String missingReqFMS;
		
		missingReqs = new ArrayList<String>();
		// The format string takes the required count and the option name, in that order.
		missingReqFMS = ResourceUtil.getString(R.string.menu_item_missing_item);
		// Loop though required option IDs
		reqIDs = this.item.getRequiredOptionIDs();
		for (String optionId : reqIDs)
		{
			// Grab the number of required options and number of options for ID
			quantReq = this.item.getRequiredCountForID(optionId);
			quantMade = 0;
			hasAll = false;
			for (CNShoppingCartItemOption option : this.options)
			{
				if (option.getParentOptionID().equals(optionId))
				{
					quantMade += 1;
					// Compare the number of selected options to those required
					if (quantMade == quantReq)
					{
						// Reaching the required count ends the scan for this option, so extra
						// selections beyond the count still count as complete.
						hasAll = true;
						break;
					}
				}
			}
			
			// Each option with fewer selections than required adds one formatted title.
			if (!hasAll)
			{
				missingReqs.add(
					String.format(
						Locale.US,
						missingReqFMS,
						this.item.getRequiredCountForID(optionId),
						this.item.getOptionName(optionId)
					)
				);
			}
		}	
		
		// Return array of missing option titles
		return missingReqs.toArray(new String[missingReqs.size()]);
	}
	
	//----------------------------------------------------------------------------------------------
	public void setAmountChangedListener(SimpleCallback amountChanged)
	{
		// The cart passes its own callback here from addItem.
		this.amountChanged = amountChanged;
	}
	
	//----------------------------------------------------------------------------------------------
	public ArrayList<CNShoppingCartItemOption> getOptionsWithParentId(String id)
	{
		ArrayList<CNShoppingCartItemOption> options;
		
		options = new ArrayList<CNShoppingCartItemOption>();
		for (CNShoppingCartItemOption option : this.options)
		{
			if (option.getParentOptionID().equals(id))
			{
				options.add(option);
			}
		}
		
		return options;
	}

	//----------------------------------------------------------------------------------------------	
	public double getEstimatedPrice()
	{
		// Returns the same value as getPrice; the cart sums this value for its estimated subtotal.
		return this.getPrice();
	}
	
}
