/*
 * Shows the general "oops" error by passing message and title string resources to the inherited
 * showMessage, then returns this dialog.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public class GenericOopsMessage extends GenericErrorMessage
{
	
	@Override
	public GenericOopsMessage showError(BaseActivity activity)
	{
		showMessage(activity, R.string.modal_oops_msg, R.string.modal_oops);
		return this;
	}
	
}
