/*
 * Backs a picker list of one menu option's values: each row shows the value's name and an additive
 * price, and rows whose id appears in the list given to setSelected are drawn bold on the selected
 * background. getView reuses recycled rows and resets every style each time, then sizes the row
 * through LayoutModule using screen ratios. A tap on a row is reported to the OnItemClick listener
 * with the row view and its position.
 */
package com.garrero.jimmysbackyardbbq.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOption;
import com.garrero.jimmysbackyardbbq.model.CNMenuItemOptionValue;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.ArrayList;

public class OptionPickerListAdapter extends BaseAdapter {
		
	/**
	 * Source of every row: getCount, getItem, isEmpty and getView each read option.getValues()
	 * again rather than caching the array.
	 */
	private CNMenuItemOption option;
	/**
	 * Stays null until setSelected is called, and while null no row is highlighted.
	 */
	private ArrayList<CNMenuItemOptionValue> selected;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case row taps do nothing.
	 */
	private OnItemClick onItemClick;
	private LayoutModule layoutModule;
	
	public OptionPickerListAdapter(CNMenuItemOption option, LayoutModule layoutModule) {

		this.option = option;
    	// Uses the application context, so inflation does not depend on the hosting screen's
    	// context.
    	this.inflater = (LayoutInflater) GarreRoApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.layoutModule = layoutModule;
	}

	@Override
	public int getCount() {
		return option.getValues().length;
	}

	@Override
	public Object getItem(int position) {
		return option.getValues()[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are only stable while the values array stays the same.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// All rows report enabled, so the list treats every value as selectable.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Tactile setup runs only when a row is first inflated. The texts, typefaces, colors, sizes
	 * and click listener are all set again on every call because a recycled row still carries the
	 * previous row's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// CREATE NEW VIEW FOR ITEM
		if ( convertView == null ) {
			
			// INFLATE MODAL PICKER ITEM
			convertView = inflater.inflate(R.layout.modal_picker_item, parent, false);
			
			// SETUP TACTILE TOUCH ITEM
			TactileUtil.setupTactileButton( (ViewGroup) convertView, convertView , TactileColors.HIT_LIGHT, false, false, false, false );
		}
		
		// CAST CHILDREN
		final CNTextView priceText = (CNTextView) convertView.findViewById(R.id.mp_item_price);
		final CNTextView descriptionText = (CNTextView) convertView.findViewById(R.id.mp_item_text);
		
		// SET TEXT DATA
		descriptionText.setText( option.getValues()[position].getName() );
		// Prices go through formatAdditivePrice, unlike the size picker, which uses formatPrice.
		priceText.setText( StringFormats.formatAdditivePrice( option.getValues()[position].getPrice() ) );
		
		// CHECK STATE
		if ( isSelected( option.getValues()[position] ) ) {
			
			// SELECTED STATE
			descriptionText.setCustomTypeface( CustomFonts.BERNINOSANS_NARROW_BOLD );
			// Selected rows use bold faces for both texts, and the unselected branch below must
			// set the regular faces back on recycled rows.
			priceText.setCustomTypeface( CustomFonts.BERNINASANS_COMPRESSED_BOLD );
			descriptionText.setTextColor( parent.getResources().getColor( R.color.mp_unselected_text ) );
			
			// SET THE BACKGROUND COLOR
			convertView.setBackgroundColor( parent.getResources().getColor( R.color.mp_selected_bg ) );
			
		} else {
			
			// UNSELECTED STATE
			descriptionText.setCustomTypeface( CustomFonts.BERNINOSANS_NARROW_REGULAR );
			priceText.setCustomTypeface( CustomFonts.BERNINASANS_COMPRESSED_SEMI_BOLD );
			descriptionText.setTextColor( parent.getResources().getColor( R.color.mp_unselected_text ) );
			
			// SET THE BACKGROUND COLOR
			convertView.setBackgroundColor( parent.getResources().getColor( R.color.mp_unselected_bg ) );
		}
		
		// APPLY LAYOUT
		layoutModule.layoutHeight( convertView, 0.10036496F);

		// Every size here is a fraction handed to LayoutModule, and the same ratios are used by
		// the size picker so both pickers' rows match.
		layoutModule.layoutTextSize( descriptionText, 0.03620438F);
		layoutModule.layoutTextSize( priceText, 0.041635036F);
		// 248.0/3968.0 is exactly 0.0625 (1/16), the same inset on the description's left and the
		// price's right.
		layoutModule.layoutMarginLeft( descriptionText, (float)(248.0/3968.0));
		layoutModule.layoutMarginRight( priceText, (float)(248.0/3968.0));
		layoutModule.layoutWidth( descriptionText, 0.6125F);
		
		// CURRENT VIEW BEING ITERATED
		final View itemView = convertView;
		
		// LISTEN FOR ON CLICK EVENT
		convertView.setOnClickListener( new View.OnClickListener() {
		// A new listener is attached on each bind so the captured position is the row being shown
		// now, not the one the recycled view was first made for.
		@Override
			public void onClick( View view ) {
				
				// INFORM LISTENER, IF SET
				if ( onItemClick != null )
					onItemClick.onItemClick( itemView, position );
			}
		});
		
		return convertView;
	}
	
	//////////////////////////////////////////////////
	// LISTENER
	//////////////////////////////////////////////////
	
	public void setOnItemClick( OnItemClick onItemClick ) {
		// Read at click time, so a listener set after the rows are drawn still receives taps.
		this.onItemClick = onItemClick;
	}
	
	public interface OnItemClick {
		public void onItemClick( View view, int position );
	}
	
	//////////////////////////////////////////////////
	// HELPERS
	//////////////////////////////////////////////////
	
	@Override
	public boolean isEmpty() {
		// Empty exactly when getCount would return 0.
		return option.getValues().length == 0;
	}
	
	public void setSelected( ArrayList<CNMenuItemOptionValue> selected ) {
		// The list reference itself is kept, so later changes to that list appear the next time
		// rows are drawn.
		this.selected = selected;
	}
	
	/**
	 * Matches by id rather than object identity, so a value counts as selected if any entry shares
	 * its id.
	 */
	public boolean isSelected( CNMenuItemOptionValue item ) {
		
		// AVOID NULL POINTER
		if ( selected == null )
			return false;
		
		
		// Linear scan that stops at the first match; for selected ids [3, 7] and an item with id
		// 7, it returns true on the second pass.
		for ( CNMenuItemOptionValue selectedItem : selected  )
			if ( item.getId() == selectedItem.getId() ) {
				return true;
			}
		
		return false;

	}
	
}
