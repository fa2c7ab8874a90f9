/*
 * Supplies the rows of an address list: position 0 is an add-address row, and any later position i
 * shows the current user's address at i - 1. The address array is read from the credentials
 * controller on each call rather than stored, so the count and rows follow the user's current
 * list. Each row is coloured by its state, then sized through the layout module once that is
 * ready.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MapActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

/**
 * Rows of the map screen's address picker: an "add address" row, then the user's
 * delivery addresses, the selected one checked.
 */
public class AddressListAdapter extends BaseAdapter {

	/**
	 * 30/640 ≈ 0.0469, a ratio passed to the layout module for the text's left margin and the
	 * icon's right margin.
	 */
	private static final float INNER_MARGIN_RATIO = 30.0f / 640.0f;
	private static final float ICON_TEXT_RATIO = 0.04f;

	private LayoutModule layoutModule;

	public AddressListAdapter(LayoutModule layoutModule) {
		this.layoutModule = layoutModule;
	}

	private CNUserAddress[] getAddresses() {
		return AppCredentialsController.getInstance().getUser().getAddresses();
	}

	@Override
	public int getCount() {
		// One extra row for the add-address entry, so an empty address array still gives one row.
		return getAddresses().length + 1;
	}

	/**
	 * @return a new, empty address for the first row, the user's address otherwise
	 */
	@Override
	public Object getItem(int i) {
		if (i == 0) {
			// The add row has no stored address, so every call returns a fresh empty one.
			return new CNUserAddress();
		}
		return getAddresses()[i - 1];
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as its id.
		return i;
	}

	@Override
	public View getView(final int i, View vConvert, ViewGroup viewGroup) {

		View row = vConvert;
		// Reuses a recycled row when one is given; otherwise inflates without attaching, since the
		// list adds the row itself.
		if (row == null) {
			LayoutInflater layoutInflater = (LayoutInflater) GarreRoApplication
					.getAppContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			row = layoutInflater.inflate(R.layout.address_list_item, viewGroup,
					false);
		}

		Resources r = GarreRoApplication.getAppContext().getResources();

		final CNIcon icon = (CNIcon) row.findViewById(R.id.map_address_item_icon);
		final CNTextView line1 = (CNTextView) row.findViewById(R.id.map_address_item_line1);
		final CNTextView line2 = (CNTextView) row.findViewById(R.id.map_address_item_line2);
		final View text = row.findViewById(R.id.map_address_item_text);

		// Default colours, replaced only for the selected address.
		int textColor = r.getColor(R.color.app_darkcolor_3);
		int iconColor = r.getColor(R.color.app_color);

		if (i == 0) {
			icon.setIcon(Icon.PLUS);
			line1.setText(r.getString(R.string.ma_add_address));
			line2.setVisibility(View.GONE);
			// The add row takes the even-row background.
			row.setBackgroundColor(r.getColor(R.color.map_hours_bg_even));
		}
		else {
			CNUserAddress address = getAddresses()[i - 1];

			line1.setText(address.getStreetAddress1());
			// Gives e.g. "Springfield,  IL 62701", with two spaces after the comma.
			line2.setText(String.format(Locale.US, "%s,  %s %s", address.getCity(), address.getState(), address.getZip()));
			line2.setVisibility(View.VISIBLE);

			// The selected address gets the check icon and highlight, and its icon shares the
			// selected text colour.
			if (address.equals(AppCredentialsController.getInstance().getUser().getSelectedAddress())) {
				// TAPPING THE SELECTED ADDRESS AGAIN REMOVES IT
				icon.setIcon(Icon.CHECK);
				row.setBackgroundColor(r.getColor(R.color.map_hours_bg_today));
				textColor = r.getColor(R.color.map_hours_text_selected);
				iconColor = textColor;
			}
			else {
				icon.setIcon(Icon.LOCATION);
				// Row 1 is odd, row 2 even, so the stripes continue on from the add row's even
				// background.
				row.setBackgroundColor(r.getColor(i % 2 == 0 ? R.color.map_hours_bg_even : R.color.map_hours_bg_odd));
			}
		}

		// Colours are set on every bind because a recycled row keeps the previous row's colours.
		line1.setTextColor(textColor);
		line2.setTextColor(textColor);
		icon.setTextColor(iconColor);

		// The anonymous callback needs a final reference, and row itself is reassigned above.
		final View row2 = row;
		// Text sizes, margins and row height come from ratios that the layout module turns into
		// pixels inside this callback.
		layoutModule.onReady(new SimpleCallback() {
			@Override
			public void call() {
				layoutModule.layoutTextSize(line1, MapActivity.ADDRESS_LINE1);
				layoutModule.layoutTextSize(line2, MapActivity.ADDRESS_LINE2);
				layoutModule.layoutTextSize(icon, ICON_TEXT_RATIO);
				layoutModule.layoutMarginLeft(text, INNER_MARGIN_RATIO);
				layoutModule.layoutMarginRight(icon, INNER_MARGIN_RATIO);
				layoutModule.layoutHeight(row2, MapActivity.ADDRESS_ITEM_HEIGHT);
			}
		});

		return row;
	}

}
