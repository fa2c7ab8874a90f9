/*
 * Lets the user pick values for one menu item option, in single or multi-selection mode depending
 * on the option's type. The caller supplies the option, the cart item, a listener and, optionally,
 * a preselected value list before the dialog is created. Each pick or unpick updates the cart
 * item, mutates the shared `selected` list in place, and passes that list to the listener. The
 * title then shows a summary from `join`.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOption;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionType;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionValue;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItemOption;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.view.adapters.OptionPickerListAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class MenuItemOptionPicker extends ModalItemPicker
{
	/**
	 * Receives the whole current selection list after every change, not just the value that
	 * changed.
	 */
	public interface OnOptionSelected
	{
		void setData(ArrayList<CNMenuItemOptionValue> values);
	}

	/**
	 * The same list object is given to the adapter and the listener and is edited in place, so
	 * they all see later changes.
	 */
	private ArrayList<CNMenuItemOptionValue> selected;

	private CNMenuItemOption options;
	private CNShoppingCartItem cartItem;
	private OnOptionSelected onOptionSelected;

	public MenuItemOptionPicker()
	{
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// With no preselection supplied, start empty so the size and indexOf checks below work.
		if (selected == null)
		{
			selected = new ArrayList<CNMenuItemOptionValue>();
		}

		Dialog dialog = super.onCreateDialog(savedInstanceState);

		if (options != null && options.getType() == CNMenuItemOptionType.MULTI_SELECTION)
		{
			setIsMultiSelect(true);

			hideDescriptionBox();
			title.setText(join(selected));
		}
		else
		{
			// In single mode with exactly one preselected value, the title shows its name; the
			// description box is hidden only when that value has no description.
			if (selected.size() == 1)
			{
				CNMenuItemOptionValue value = selected.get(0);

				if (value.getDescription() == null || value.getDescription()
						.length() == 0)
				{
					hideDescriptionBox();
				}

				title.setText(value.getName());
			}
			else
			{

				// Zero or several preselected values fall back to the default title with no
				// description.
				title.setText(ResourceUtil.getString(R.string.mp_multi_default));
				hideDescriptionBox();
			}
		}

		if (options != null)
		{
			maxSelection = options.getMaxQty();
			OptionPickerListAdapter adapter = new OptionPickerListAdapter(
					options, getLayoutModule());

			adapter.setSelected(selected);

			// Clicks go to the inherited `setSelected(int, View)`, not to this class's list setter
			// of the same name.
			adapter.setOnItemClick(new OptionPickerListAdapter.OnItemClick()
			{

				@Override
				public void onItemClick(View view, int position)
				{
					setSelected(position, view);
				}
			});

			items.setAdapter(adapter);

			// Marks preselected rows by matching ids, not object identity. For example, a selected
			// value with id 7 found at position 2 adds an entry for position 2 with the adapter's
			// item id for that row.
			for (CNMenuItemOptionValue val : selected)
			{
				for (int i = 0; i < items.getAdapter()
						.getCount(); i++)
				{
					if (val.getId() == ((CNMenuItemOptionValue) items.getAdapter()
							.getItem(i)).getId())
					{
						selectedViewData.add(new SelectedViewData(i, items.getAdapter()
								.getItemId(i)));
					}
				}
			}

		}

		return dialog;

	}

	private void setTitleSelected()
	{
		title.setText(join(selected));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onSelected(int position, long id)
	{
		// Adds the value to the cart item and shows its description. It appends to `selected` only
		// if it is not already present (indexOf compares with equals), then notifies the listener
		// and refreshes the title.
		CNMenuItemOptionValue value = (CNMenuItemOptionValue) items.getItemAtPosition(position);
		cartItem.addOption(value, options);
		description.setText(value.getDescription());

		if (selected.indexOf(value) == -1)
		{
			selected.add(value);
		}

		onOptionSelected.setData(selected);

		setTitleSelected();

	}

	@Override
	protected void onDeSelected(int position, long id)
	{
		// Mirrors onSelected. When the last value is removed, the title returns to the default
		// text.
		CNMenuItemOptionValue value = (CNMenuItemOptionValue) items.getItemAtPosition(position);

		cartItem.removeOption(value);

		if (selected.indexOf(value) != -1)
		{
			selected.remove(value);
		}

		onOptionSelected.setData(selected);

		if (selected.size() == 0)
		{
			title.setText(getResources().getString(R.string.mp_multi_default));
		}
		else
		{
			setTitleSelected();
		}

	}

	public CNMenuItemOption getOptions()
	{
		return options;
	}

	public void setOptions(CNMenuItemOption options)
	{
		this.options = options;
	}

	public ArrayList<CNMenuItemOptionValue> getSelected()
	{
		return selected;
	}

	/**
	 * Preselection is read when onCreateDialog runs, so this must be set before the dialog is
	 * created.
	 */
	public void setSelected(ArrayList<CNMenuItemOptionValue> selected)
	{
		this.selected = selected;
	}

	public void setCartItem(CNShoppingCartItem item)
	{
		cartItem = item;
	}

	public void setOnOptionSelected(OnOptionSelected listener)
	{
		onOptionSelected = listener;
	}


	/**
	 * Summarises a selection. Two or more values give the count string formatted with the size
	 * (three values give mp_count with 3), one value gives its name, and none gives the default
	 * text.
	 */
	public static String join(ArrayList<CNMenuItemOptionValue> options)
	{
		if (options.size() > 1)
		{
			String format = ResourceUtil.getString(R.string.mp_count);
			return String.format(Locale.US, format, options.size());
		}
		else if (options.size() == 1)
		{
			return options.get(0).getName();
		}
		else
		{
			return ResourceUtil.getString(R.string.mp_multi_default);
		}
	}

	/**
	 * Same summary rule as join, applied to cart options.
	 */
	public static String joinCartOptions(ArrayList<CNShoppingCartItemOption> options)
	{
		if (options.size() > 1)
		{
			String format = ResourceUtil.getString(R.string.mp_count);
			return String.format(Locale.US, format, options.size());
		}
		else if (options.size() == 1)
		{
			return options.get(0).getName();
		}
		else
		{
			return ResourceUtil.getString(R.string.mp_multi_default);
		}
	}
}
