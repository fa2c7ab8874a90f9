/*
 * Shows the network failure error by passing string resources for the message and the title to the
 * inherited showMessage, then returns this dialog.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public class GenericNetworkFailMessage extends GenericErrorMessage
{
	
	@Override
	public GenericNetworkFailMessage showError(BaseActivity activity)
	{
		showMessage(activity, R.string.modal_network_msg, R.string.modal_network);
		return this;
	}
	
}
