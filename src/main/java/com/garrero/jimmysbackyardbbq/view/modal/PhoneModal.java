/*
 * A dialog lets the user enter, edit or confirm deletion of a single phone number held in a
 * CNUserPhone. While the user types, a text watcher reformats the digits into a "(xxx) xxx-xxxx"
 * style. On confirm, the entry is reduced to digits and checked for exactly ten. Only then is it
 * written back to the CNUserPhone and the confirm listener notified. Callers must call
 * setPhoneNumber, and optionally isDelete, before the dialog is created.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;

import java.util.Locale;

public class PhoneModal extends BaseModal {

	private CNEditText phoneView;
	private CNUserPhone phone;
	private boolean isDelete = false; //whether this is delete phone or not
	/**
	 * Fits a full formatted number: "(555) 123-4567" is 14 characters.
	 */
	private int PHONE_MAX_CHARACTERS = 14;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		this.titleErrorText = this.getResources().getString(R.string.modal_p_error);
		if (!isDelete) {
			this.setYesNoButtons(this.getResources().getString(R.string.modal_done), this.getResources().getString(R.string.modal_cancel));
		} else {
			this.setYesNoButtons(this.getResources().getString(R.string.modal_yes), this.getResources().getString(R.string.modal_cancel));
		}		
		this.getActivity().getLayoutInflater().inflate(R.layout.modal_phone_form, this.content);
		this.phoneView = (CNEditText)this.content.findViewById(R.id.mp_phone);		
		this.phoneView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PHONE_MAX_CHARACTERS)});
		// Dereferences phone, so setPhoneNumber must have been called before the dialog is built.
		if (this.phone.getPhoneNumber() != null && this.phone.getPhoneNumber().length() > 0) {
			this.phoneView.setText(formatPhoneNumber(this.phone.getPhoneNumber()));
		}		
		// In delete mode the number is only shown, so the user can confirm removal but not edit
		// it.
		if (isDelete) {
			this.phoneView.setEnabled(false);
		}
		
		this.getLayoutModule().onReady(new SimpleCallback() {
			@Override
			public void call() {
				PhoneModal.this.prepareField(PhoneModal.this.phoneView, true);
			}			
		});		
		this.phoneView.addTextChangedListener(new TextWatcher() {
			private boolean ignoreCall = false;		
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {				
			}		
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {				
			}		
			@Override
			public void afterTextChanged(Editable editable) {
			    // setText below re-enters this watcher; skip the nested call
			    if (ignoreCall) {
			        return;
			    }
			    // The flag is raised before setText so the nested callback returns early instead
			    // of looping.
			    ignoreCall = true;		    
			    String formatted = formatPhoneNumber(editable.toString());
			    PhoneModal.this.phoneView.setText(formatted);
			    // setText moves the cursor, so it is placed back at the end for continued typing.
			    PhoneModal.this.phoneView.setSelection(PhoneModal.this.phoneView.length());
			    ignoreCall = false;
			}
		});		
		return dialog;
	}
	
	/**
	 * Example: "5551234567" becomes "(555) 123-4567", "5551" becomes "(555) 1", and three or fewer
	 * digits are returned unchanged.
	 */
	public String formatPhoneNumber(String number) {
	    number = cleanPhoneString(number);	    
	    String formatted = "";
	    if ( number.length() > 6 ) {
	    	formatted = String.format(Locale.US, "(%s) %s-%s", number.substring(0, 3), number.substring(3,6), number.substring(6,number.length()));	 
	    } else if ( number.length() > 3 ) {
	    	formatted = String.format(Locale.US, "(%s) %s", number.substring(0,3), number.substring(3, number.length()));	    	
	    } else {
	    	formatted = number;
	    }
	    return  formatted;
	}
	
	/**
	 * Removes only brackets, spaces and dashes, so any other characters pass through into the
	 * formatted result.
	 */
	private String cleanPhoneString(String number) {
		return number.replace("(", "").replace(")", "").replace(" ", "").replace("-", "").trim();
	}
	
	public void showPhoneNumberError() {
		this.phoneView.showError();
	}

	@Override
	protected void onConfirm() {
		
		String number = this.cleanPhoneString(this.phoneView.getText().toString().replaceAll("[^0-9]", ""));
		// This setText triggers the watcher, so the field ends up showing the reformatted digits.
		this.phoneView.setText(number);		
		// On a wrong length the dialog stays open and the CNUserPhone is left unchanged.
		if (number.length() != 10) {
			this.showPhoneNumberError();
			String message = "Phone number must be 10 characters";
			GenericErrorMessage.show(this.getActivity(), message, "Oops!");
			return;
		}
		// Updates the shared CNUserPhone in place before the listener runs, so the listener can
		// read the new number from it.
		this.phone.setPhoneNumber(number);
		if (this.onConfirmListener != null) {
			this.onConfirmListener.onConfirm();
		}
	}
	
	public void setPhoneNumber(CNUserPhone phone) {
		this.phone = phone;
	}
	
	public CNUserPhone getPhoneNumber() {
		return this.phone;
	}	
	
	/**
	 * Returns true only when the update response flags the "number" field, after highlighting the
	 * input.
	 */
	public boolean handleValidationErrors(CNUpdateTransport message) {
		if(message.hasError("number")) {
			this.showPhoneNumberError();
			return true;
    	}
		return false;
	}

	/**
	 * Takes effect only if called before the dialog is created, because button labels and
	 * editability are set there.
	 */
	public void isDelete(boolean delete) {
		this.isDelete = delete;		
	}
}
