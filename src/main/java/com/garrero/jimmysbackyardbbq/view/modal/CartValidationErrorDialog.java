/*
 * Shows a cart validation's error message in a modal dialog, reusing the inherited message display
 * with a fixed validation title.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.support.v4.app.FragmentActivity;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartValidation;

/**
 * Shows a shopping cart validation error message to the user
 *
 */
public class CartValidationErrorDialog extends MessageDialog {
	public MessageDialog showError(FragmentActivity activity, CNShoppingCartValidation validation) {
		// The message text comes from the validation object, while the title string is looked up
		// through the application context rather than the given activity.
		showMessage(activity, validation.getErrorMessage(), GarreRoApplication.getAppContext().getResources().getString(R.string.modal_validation));
		// Returns this same dialog instance to the caller.
		return this;
	}
}
