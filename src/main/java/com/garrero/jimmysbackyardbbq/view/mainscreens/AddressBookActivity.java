/*
 * Shows the user's saved addresses as a list that can be selected, edited or deleted, built on
 * BaseAccountEditActivity. On creation it lists only the addresses flagged as Google Places, and
 * it silently submits any address that still lacks a server id. The add button opens an
 * autocomplete screen. If that screen returns a complete address, an AddressModal opens.
 * Confirming a modal, or tapping a row in delete mode, sends a CNUpdateTransport through
 * submitData. onSubmitSuccess then brings the user model and the rows into line, using the modal
 * field set before each submit.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class AddressBookActivity extends BaseAccountEditActivity {

	protected static final String LOADING = "ADDING_ADDRESS";
	protected static final String DELETE_ADDRESS = "DELETE_ADDRESS";
	protected static final String ADD_ADDRESS = "ADD_ADDRESS";

	private boolean cameFromCart;
	private AddressModal modal;
	private BaseAccountEditActivity activity;
	/**
	 * Shared by the add and edit modals; it reads the address back from whichever modal is
	 * currently held in the modal field.
	 */
	private BaseModal.OnConfirmListener onConfirmCallback = new BaseModal.OnConfirmListener() {
		@Override
		public void onConfirm() {
			submitData(new CNUpdateTransport(user, (CNIdData)modal.getAddress()));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getLayoutInflater().inflate(R.layout.address_book_activity, optionsContent);
		title.setText(R.string.ab_title);
		subTitle.setText(R.string.ab_subtitle);
		addButton.setText(R.string.ab_add);
		
		for (CNUserAddress cnAddress : user.getAddresses()) {
			// Addresses still carrying the NEW_DATA id are sent to the server in the background,
			// and the listing loop does not wait for the result.
			if (cnAddress.getCnID() == CNUser.NEW_DATA) {//no id
				submitDataSilent(cnAddress);
			}
			if (cnAddress.getIsGooglePlaces())//only Google Places addresses are listed
				createAddressView(cnAddress);
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			cameFromCart = extras.getBoolean(BaseMenuActivity.BEFORE_CART_DELIVERY);
		}

		// cameFromCart stays false when no extras arrive, so the fade transition is the default.
		if (cameFromCart == false){
			//Animate the transition
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}

		subTitleContent.setVisibility(View.GONE);
		optionsContent.setVisibility(View.GONE);
		turnListTopMarginOn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
	        // This assumes that every RESULT_OK carries a "selectedAddress" extra; the string is
	        // trimmed before CNUserAddress parses it.
	        String selectedAddress = data.getExtras().getString("selectedAddress").trim();
	  
	        CNUserAddress caddr = new CNUserAddress(selectedAddress);
	        // An incomplete parsed address shows an error dialog instead of the modal.
	        if (caddr.isComplete()) {
		        modal = new AddressModal();
		        modal.setAddress(caddr);
		        modal.show(getSupportFragmentManager(), ADD_ADDRESS);
		        // The modal is kept in a field so that handleValidationErrors and onSubmitSuccess
		        // can reach it after the network round trip.
		        modal.setTitle(getResources().getString(R.string.ab_modal_title));
		        modal.setOnConfirmListener(onConfirmCallback);
	        }else{
	        	MessageDialog messageDialog = new MessageDialog();
	        	messageDialog.showMessage(this, R.string.mh_error_autocomplete, R.string.mh_delivery_error_title);
	        }
		}
	}

	@Override
	public void goBack() {
		super.goBack();
		if (cameFromCart == false){
			//Animate the transition
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		}else{
			overridePendingTransition(R.anim.enter_top, R.anim.exit_bottom);
		}
	}
	
	private void createAddressView(final CNUserAddress address) {
		final ViewGroup view = (ViewGroup)getLayoutInflater().inflate(R.layout.address_book_item, items, false);
		
		// The first row hides its divider, so dividers appear only between rows. Later rows get a
		// fixed-height, full-width divider whose margins are applied once the layout is ready.
		if (items.getChildCount() == 0)
			view.findViewById(R.id.ab_divider).setVisibility(View.GONE);
		else {
			final View divider = view.findViewById(R.id.ab_divider);
			divider.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.as_divider_height);
			divider.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			divider.requestLayout();
			getLayoutModule().onReady(new SimpleCallback() {
				@Override
				public void call() {
					getLayoutModule().layoutMarginWidth(divider, WAVY_MARGIN_WIDTH);
				}
			});
		}
		
		updateAddressView(address, view);
		
		final LayoutModule m = getLayoutModule();
		m.onReady(new SimpleCallback() {

			@Override
			public void call() {
				m.setTemporaryParent(view);
				m.layoutTextSize(R.id.ab_item_title,     ITEM_TEXT_RATIO);
				m.layoutTextSize(R.id.ab_item_subtitle,  ITEM_SUB_TEXT_RATIO);
				m.layoutMarginLeft(R.id.ab_text,         .0625f);
				m.releaseTemporaryParent();
			}
			
		});
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
		this.addItem(view, address);
	}
	
	private void updateAddressView(CNUserAddress address, View view) {
		CNTextView title = (CNTextView)view.findViewById(R.id.ab_item_title);
		TextView subtitle = (TextView)view.findViewById(R.id.ab_item_subtitle);
		title.setText(address.getStreetAddress1() + " " + address.getStreetAddress2());
		// Formatted with Locale.US, for example "Austin, TX 78701"; a null part would appear as
		// "null".
		subtitle.setText(String.format(Locale.US, "%s, %s %s", address.getCity(), address.getState(), address.getZip()));
		
		// The row of the currently selected address gets the bold title font.
		if (address.getCnID() == getSelectedCNId())
			title.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
	}
	
	@Override
	protected void onSubmit() {
		// Request code 4 is not checked in onActivityResult; only the result code matters there.
		startActivityForResult(new Intent(getApplicationContext(),AddressAutocompleteActivity.class), 4);
	}

	@Override
	protected void onSelected(CNIdData data) {
		// The model is updated first. Then the selected title is bolded, the other titles are
		// reset to regular, and the location icon is set before the base class animates the
		// selector.
		user.setSelectedAddress((CNUserAddress)data);
		View selected = this.getItemByTag(data);
		
		if (selected != null) {
			CNTextView title = (CNTextView)selected.findViewById(R.id.ab_item_title);
			title.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
		
			for (int i = 0; i < items.getChildCount(); i++) {
				View child = items.getChildAt(i);
				if (child != null && child != selected) {
					CNTextView otherTitle = (CNTextView)child.findViewById(R.id.ab_item_title);
					if (otherTitle != null)
						otherTitle.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_REGULAR);
				}
			}
			
			CNIcon icon = (CNIcon)selected.findViewById(R.id.ac_item_icon);
			icon.setIcon(Icon.LOCATION2);
			
		}
		
		super.onSelected(data);
	}
	
	@Override
	protected void onDelete(CNIdData data) {
		modal = new AddressModal();
		// The modal is never shown here. It is kept only so that a validation error for the delete
		// can be routed to it through handleValidationErrors.
		data.setIsDelete(true);
		modal.setAddress((CNUserAddress)data);
		modal.isDelete(true);
		submitData(new CNUpdateTransport(user, (CNIdData)modal.getAddress()));
	}

	@Override
	protected void onEdit(CNIdData data) {
		modal = new AddressModal();
        modal.setAddress((CNUserAddress)data);
        modal.show(getSupportFragmentManager(), ADD_ADDRESS);
        modal.setTitle(getResources().getString(R.string.ab_modal_title));
        modal.setOnConfirmListener(onConfirmCallback);
	}
	
	@Override
	protected void onSubmitSuccess() {
		CNUserAddress address = (CNUserAddress)transport.getData();
		// The row is found by server id, so it can be null for an address that has no row yet.
		View view = this.itemsFindViewById(address.getCnID());
		if (address.getIsDelete() == false) {
			
			// An existing address with a visible row is updated in place. Otherwise the address is
			// treated as new: it is added to the user, appended as a row and selected.
			if (user.hasAddress(address) && view != null) {
				view.setTag(address);
				user.updateAddress(address);
				updateAddressView(address, view);
				modal.dismiss();
			}
			else {
				user.addAddress(address);
				createAddressView(address);
				onSelected(address);
				modal.dismiss();
			}
		}
		else {
			// Deleting the selected address moves the selection to the previous address in the
			// user's list. For example, deleting index 2 selects index 1, while deleting index 0
			// clears the selection. The address is then removed from the model and its row from
			// the list.
			if (getSelectedCNId() == address.getCnID()) {
				int userAddressIndex = user.getAddressIndex(address);
				if (userAddressIndex > 0) {
					userAddressIndex--;
					onSelected(user.getAddressAtIndex(userAddressIndex));
				}
				else
					user.setSelectedAddress(null);
			}
			user.deleteAddress(address);
			
			((ViewGroup)view.getParent()).removeView(view);
		}
	}

	@Override
	protected int getSelectedCNId() {
		return user.getSelectedAddressId();
	}

	@Override
	protected boolean handleValidationErrors(CNUpdateTransport data) {
		return modal.onValidationError(data);
	}

	@Override
	public String getScreenName() {
		return "address_book_screen";
	}
	
}
