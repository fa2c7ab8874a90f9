/*
 * Shows an error for a payment whose status cannot be read, passing literal message and title text
 * to the inherited showMessage, then returns this same dialog.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public class GenericUnknownPaymentMessage extends GenericErrorMessage
{
	
	@Override
	public GenericUnknownPaymentMessage showError(BaseActivity activity)
	{
		// TODO: res
		
		String message = "We can't access your payment status, please check your emails.";
		String title = "Unknown Error";
		
		showMessage(activity, message, title);
		return this;
	}
	
}
