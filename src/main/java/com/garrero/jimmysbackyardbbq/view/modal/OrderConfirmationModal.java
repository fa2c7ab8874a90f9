/*
 * A confirmation message dialog shown after an order is placed. showConfirmation stores the order
 * number and the selected restaurant's phone number, then adds the fragment. onCreateDialog then
 * builds a styled message. The time-window sentence and the optional email note use the regular
 * face, the phone number is bold, and a closing message follows. Those texts go into the inherited
 * MessageDialog fields before the super call. Afterwards a large order-number line is inserted at
 * the top of the content. showConfirmation must run first, because onCreateDialog reads both
 * stored values.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TypeFacesCache;
import com.garrero.jimmysbackyardbbq.util.ViewUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.extension.CustomTypefaceSpan;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class OrderConfirmationModal extends MessageDialog {
	
	/**
	 * Fragment tag used when the modal is added in showConfirmation.
	 */
	private static final String CONFIRMATION = "CONFIRMATION_MODAL_NOTICE";
	private String confirmationNumber, phoneNumber;
	private static final float MARGIN_BOTTOM_RATIO = 0.030620437f;
	private static final float CONFIRMATION_TEXT_HEIGHT_RATIO = 0.061373238f;
	private CNTextView orderNumber;	
	
	/**
	 * Starts from the default message. When the cart's time window is LATER, it is replaced with a
	 * today, tomorrow or named-day variant that embeds the preferred time. The text always ends
	 * with " Call us at " so the phone number span follows directly.
	 */
	private String getMessage1() {
		String message1 = this.getResources().getString(R.string.modal_oc_message1);
		CNTimeWindow timeWindow = AppShoppingCartController.getInstance().getTimeWindow();
		String formattedTime = String.format(Locale.US, this.getResources().getString(R.string.time_window_p_format), timeWindow.getPreferredDate());
		if (timeWindow.getRelivance() == CNTimeWindow.Relivance.LATER) {			
			if (timeWindow.isToday()) {
				String format = this.getResources().getString(R.string.modal_oc_message1_today);
				message1 = String.format(Locale.US, format, formattedTime);
			} else if (timeWindow.isTomorrow()) {
				String format = this.getResources().getString(R.string.modal_oc_message1_tomorrow);
				message1 = String.format(Locale.US, format, formattedTime);
			} else {
				String format = this.getResources().getString(R.string.modal_oc_message1_day);
				// The day variant also gets the weekday name from %tA, for example "Friday" in the
				// US locale.
				message1 = String.format(Locale.US, format, formattedTime, String.format(Locale.US, "%tA", timeWindow.getPreferredDate()) );
			}
		}
		message1 += this.getEmailConfirmationMessage() + " Call us at ";
		return message1;
	}
	
	/**
	 * 
	 * if user has gcm key and clientside notifications on then don't add the email message, otherwise send the email message.
	 * 
	 * @return email message, or blank.
	 */
	private String getEmailConfirmationMessage() {
		// Adds the email note unless a GCM key is present and the user has notifications on. The
		// note gets a leading space to separate it from the previous sentence.
		String email = "";
		Boolean notificationsOn = AppCredentialsController.getInstance().getUser().getNotificationsOn();		
		String key = GarreRoApplication.getInstance().getGCMKey();
		if (key == null || key.isEmpty() || notificationsOn == false) {
			email = " " + this.getResources().getString(R.string.modal_oc_email);
		}		
		return email;	
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		this.titleText = this.getResources().getString(R.string.modal_oc_title);
		this.buttonText = this.getResources().getString(R.string.modal_oc_button);
		String message1 = this.getMessage1();
		String message2 = this.getResources().getString(R.string.modal_oc_message2);		
		// The phone number is padded with a space on each side, so the bold span below also covers
		// those spaces.
		this.phoneNumber = " " + StringFormats.getFormattedPhoneNumber2(this.phoneNumber) + " ";
		Spannable styled = new SpannableString(message1+this.phoneNumber+message2);	    
	    Typeface existingTypeface = TypeFacesCache.get(this.getActivity().getApplicationContext(), CustomFonts.BERNINOSANS_NARROW_REGULAR);
	    Typeface bold = TypeFacesCache.get(this.getActivity().getApplicationContext(), CustomFonts.BERNINOSANS_NARROW_BOLD);	    
	    // The spans tile the string end to end. For example, with a 40-character message1 and a
	    // 16-character phone string, regular covers 0–40, bold covers 40–56, and regular covers
	    // from 56 to the end of message2.
	    styled.setSpan(new CustomTypefaceSpan("sans-serif", existingTypeface), 0, message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    styled.setSpan(new CustomTypefaceSpan("sans-serif", bold), message1.length(), message1.length() + this.phoneNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    styled.setSpan(new CustomTypefaceSpan("sans-serif", existingTypeface), message1.length() + this.phoneNumber.length(), message1.length()+this.phoneNumber.length()+message2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	    
		this.messageText = styled;
		// Title, button and message fields are all assigned before this super call.
		Dialog dialog = super.onCreateDialog(savedInstanceState);		
		this.orderNumber = new CNTextView(this.getActivity().getApplicationContext());		
		// Inserted at index 0 so the order number sits above the message.
		this.content.addView(this.orderNumber, 0);
		this.orderNumber.setText(String.format(Locale.US, this.getResources().getString(R.string.modal_oc_number), this.confirmationNumber));
		
		this.orderNumber.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
		this.orderNumber.setTextColor(this.getResources().getColor(R.color.modal_oc_number));
		// Text size in pixels is derived from a height ratio through LayoutModule.
		this.orderNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getLayoutModule().calcHeightPixels(CONFIRMATION_TEXT_HEIGHT_RATIO));
		this.orderNumber.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Fixed 10 px left margin, not scaled by LayoutModule.
    	int margin = 10;
        lp.setMargins(margin, 0, 0, 0);
		this.orderNumber.setLayoutParams(lp);
		ViewUtil.makeLayoutFillParentWidth(this.orderNumber);		
		final LayoutModule layoutModule = this.getLayoutModule();
		// The bottom margin is deferred until LayoutModule reports ready, when the ratio can be
		// converted to pixels.
		layoutModule.onReady(new SimpleCallback() {
			@Override
			public void call() {
				layoutModule.layoutMarginBottom(OrderConfirmationModal.this.orderNumber, MARGIN_BOTTOM_RATIO);		
			}
		});		
		return dialog;
	}	
	
	/**
	 * Stores the values that onCreateDialog uses, then commits allowing state loss so the modal
	 * can be added after the activity has saved its state.
	 */
	public void showConfirmation(BaseActivity activity, String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;		
		this.phoneNumber = activity.getAppData().getSelectedRestaurant().getPhone();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction fmt = fm.beginTransaction();
		fmt.add(this, CONFIRMATION);
		fmt.commitAllowingStateLoss();		
	}
}
