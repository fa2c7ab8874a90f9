/*
 * Shows a list dialog for choosing a serving size for a cart item and reports the choice to a
 * listener. Callers supply the sizes, the current selection, the cart item and the listener
 * through the setters before the dialog is created. onCreateDialog builds the adapter and marks
 * positions that match the current selection. Taps go to the inherited setSelected(position,
 * view). onSelected writes the chosen size onto the cart item and calls back.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemServingSize;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItemSize;
import com.garrero.jimmysbackyardbbq.view.adapters.SizePickerListAdapter;

public class MenuItemSizePicker extends ModalItemPicker
{
	public interface OnOptionSelected
	{
		void setData(CNShoppingCartItemSize size, CNMenuItem item);
	}

	private SizePickerListAdapter adapter;
	private CNShoppingCartItemSize selected;
	private CNMenuItemServingSize[] sizes;
	private CNShoppingCartItem cartItem;
	private OnOptionSelected onOptionSelected;

	public MenuItemSizePicker()
	{
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		hideDescriptionBox();
		title.setText(getResources().getString(R.string.mp_select_your_size));

		// With null or empty sizes, no adapter is attached and no tap handler is set.
		if (sizes != null && sizes.length > 0)
		{
			adapter = new SizePickerListAdapter(sizes, getLayoutModule());
			adapter.setSelected(selected);
			items.setAdapter(adapter);

			if (selected != null)
			{
				// Records every position whose serving size id equals the selected id, so a
				// duplicated id adds more than one entry.
				for (int i = 0; i < items.getAdapter()
						.getCount(); i++)
				{
					if (selected.getId() == ((CNMenuItemServingSize) items.getAdapter()
							.getItem(i)).getId())
					{
						selectedViewData.add(new SelectedViewData(i, items.getAdapter()
								.getItemId(i)));
					}
				}
			}

			adapter.setOnItemClick(new SizePickerListAdapter.OnItemClick()
			{

				@Override
				public void onItemClick(View view, int position)
				{
					setSelected(position, view);
				}
			});
		}

		return dialog;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected void onSelected(int position, long id)
	{
		CNMenuItemServingSize size = (CNMenuItemServingSize) items.getItemAtPosition(position);
		// cartItem and onOptionSelected are used without null checks, so both setters must run
		// before a selection arrives.
		CNMenuItem item = cartItem.getItem();
		cartItem.setSize(size);

		// The selection is read back from the cart item as a cart-item size, and that value is
		// what the adapter highlights and the listener receives.
		selected = cartItem.getSize();
		adapter.setSelected(selected);

		onOptionSelected.setData(selected, item);
	}

	public void setSizes(CNMenuItemServingSize[] sizes)
	{
		this.sizes = sizes;
	}

	public void setSelected(CNShoppingCartItemSize selected)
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
}
