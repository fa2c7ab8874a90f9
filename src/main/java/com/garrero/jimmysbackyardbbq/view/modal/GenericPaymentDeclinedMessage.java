/*
 * Shows the payment declined error by passing literal message and title text to the inherited
 * showMessage on the given activity, then returns this same dialog instance.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public class GenericPaymentDeclinedMessage extends GenericErrorMessage
{
	
	@Override
	public GenericPaymentDeclinedMessage showError(BaseActivity activity)
	{
		// TODO: res
		
		String message = "Payment declined, please review your payment info.";
		String title = "Payment Declined";
		
		showMessage(activity, message, title);
		return this;
	}
	
}
