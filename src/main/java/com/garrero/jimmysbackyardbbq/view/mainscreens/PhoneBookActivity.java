/*
 * Shows the user's phone numbers as a selectable list on an account-edit screen and lets them be
 * added, edited or deleted through a PhoneModal. Each of the add, edit and delete flows opens a
 * new modal, stores it in the shared `modal` field and attaches the same confirm listener, which
 * submits the modal's phone number in an update transport. On success, onSubmitSuccess reads the
 * returned phone from `transport`, then either refreshes the matching row or adds and selects a
 * new one, and dismisses the modal. Selection is kept on the user object and shown with a bold
 * title and a check icon. Validation errors are handed back to the current modal.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.PhoneModal;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

public class PhoneBookActivity extends BaseAccountEditActivity {
	/**
	 * The one fragment tag used for every modal shown here, whether it adds, edits or deletes.
	 */
	private final static String ADD_PHONE = "ADDING_NEW_PHONE";
	
	private PhoneModal modal;
	
	/**
	 * All three modal flows share this listener. It reads `modal` only when confirm fires, so it
	 * submits whichever modal was opened last.
	 */
	private BaseModal.OnConfirmListener onConfirmCallback = new BaseModal.OnConfirmListener() {
		@Override
		public void onConfirm() {
			submitData(new CNUpdateTransport(user, modal.getPhoneNumber()));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		optionsContent.setVisibility(View.GONE);
		subTitle.setVisibility(View.GONE);
		subTitleContent.setVisibility(View.GONE);
		turnListTopMarginOn();
		title.setText(R.string.pb_title);
		
		// If at least one number exists, the add-button row is hidden. If there are none, the row
		// stays visible with the add label.
		if (user.getPhoneNumbers().length != 0) {
			addButtonWrapper.setVisibility(View.GONE);
		} else {
			addButton.setText(R.string.pb_add);
		}

		for (CNUserPhone phone : user.getPhoneNumbers()) {
			createPhoneView(phone);
		}
	}
	
	@Override
	public void goBack() {
		super.goBack();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	private void createPhoneView(CNUserPhone phone) {
		// `items` supplies the layout params, but attachToRoot is false, so the row is not
		// attached here.
		final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.phone_book_item, items, false);
		updatePhoneView(phone, view);
		
		final LayoutModule layoutModule = getLayoutModule();
		// The title size and text margin are applied to this row only between setTemporaryParent
		// and releaseTemporaryParent, once the module is ready.
		layoutModule.onReady(new SimpleCallback() {
			@Override
			public void call () {
				layoutModule.setTemporaryParent(view);
				layoutModule.layoutTextSize(R.id.pb_item_title, ITEM_TEXT_RATIO);
				layoutModule.layoutMarginLeft(R.id.pb_item_text, 0.0625f);
				layoutModule.releaseTemporaryParent();
			}
		});
		TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);

		CNIcon icon = (CNIcon) view.findViewById(R.id.ac_item_icon);
		icon.setTextColor(getResources().getColor(R.color.ac_check));
		addItem(view, phone);
	}
	
	private void updatePhoneView(CNUserPhone phone, View view) {
		CNTextView text = ((CNTextView) view.findViewById(R.id.pb_item_title));
		text.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
		
		// The row whose id matches the selected id gets a bold title. Other rows keep the layout's
		// default typeface.
		if (phone.getCnID() == getSelectedCNId()) {
			text.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
		}
	}
	
	@Override
	protected void onSubmit() {
		modal = new PhoneModal();
		// A blank CNUserPhone opens the modal empty for entering a new number.
		modal.setPhoneNumber(new CNUserPhone());
		modal.show(getSupportFragmentManager(), ADD_PHONE);
		modal.setTitle(getResources().getString(R.string.modal_p_phone));
		modal.setOnConfirmListener(onConfirmCallback);
	}

	@Override
	protected void onSelected(CNIdData cnIdData) {
		user.setSelectedPhone((CNUserPhone) cnIdData);
		View view = getItemByTag(cnIdData);

		if (view != null) {
			CNTextView text = (CNTextView) view.findViewById(R.id.pb_item_title);
			text.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
			
			// Every other row is set back to regular weight, so only the selected row stays bold.
			// Null children and the selected row itself are skipped.
			for (int i = 0; i < items.getChildCount(); i++) {
				View aView = items.getChildAt(i);
				
				if (aView == null || aView == view) {
					continue;
				}
				
				CNTextView aText = (CNTextView) aView.findViewById(R.id.pb_item_title);
				
				if (aText != null) {
					aText.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_REGULAR);
				}
			}
			
			CNIcon icon = (CNIcon) view.findViewById(R.id.ac_item_icon);
			icon.setIcon(Icon.CHECK);
		}
		
		// The base handler runs only after the user and the views reflect the new selection.
		super.onSelected(cnIdData);
	}
	
	@Override
	protected void onDelete(CNIdData data) {
		modal = new PhoneModal();
		// The delete flag is set on the object before the modal receives it, so the shared confirm
		// path carries the flag with that phone.
		data.setIsDelete(true);
		modal.setPhoneNumber((CNUserPhone) data);
		modal.isDelete(true);
		modal.show(getSupportFragmentManager(), ADD_PHONE);
		modal.setTitle(getResources().getString(R.string.modal_p_delete));
		modal.setOnConfirmListener(onConfirmCallback);
	}
	
	@Override
	protected void onEdit(CNIdData data) {
		modal = new PhoneModal();
		modal.setPhoneNumber((CNUserPhone) data);
		modal.show(getSupportFragmentManager(), ADD_PHONE);
		modal.setTitle(getResources().getString(R.string.modal_p_phone));
		modal.setOnConfirmListener(onConfirmCallback);
	}

	@Override
	protected void onSubmitSuccess() {
		addButtonWrapper.setVisibility(View.GONE);
		CNUserPhone phone = (CNUserPhone) transport.getData();
		// The row is looked up before the branch but is only used when the user already has this
		// number.
		View view = itemsFindViewById(phone.getCnID());
		
		// For example, an edited number refreshes its existing row in place. A number the user
		// lacks gets a new row and becomes the selected one.
		if (user.hasPhoneNumber(phone)) {
			view.setTag(phone);
			user.updatePhone(phone);
			updatePhoneView(phone, view);
			modal.dismiss();
		} else {
			user.addPhone(phone);
			createPhoneView(phone);
			onSelected(phone);
			modal.dismiss();
		}
	}

	@Override
	protected int getSelectedCNId() {
		return user.getSelectedPhoneNumberId();
	}

	/**
	 * Handles displaying any validation errors that occurred during the submission
	 * of the phone number.
	 *
	 * @param transport the cloud update transport object containing return message data.
	 */
	@Override
	protected boolean handleValidationErrors(CNUpdateTransport transport) {
		// The errors are delegated to the modal that submitted, which is the most recently opened
		// one.
		return modal.handleValidationErrors(transport);
	}

	@Override
	public String getScreenName() {
		return "phone_book_screen";
	}
}
