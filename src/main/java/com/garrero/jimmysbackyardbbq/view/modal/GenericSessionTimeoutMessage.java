/*
 * Shows the session time-out error and returns this dialog.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public class GenericSessionTimeoutMessage extends GenericErrorMessage
{
	
	@Override
	public GenericErrorMessage showError(BaseActivity activity)
	{
		// Resets the activity's app credentials before the time-out message is shown.
		activity.getAppCreds().reset();
		showMessage(activity, R.string.modal_session_mesg, R.string.modal_session_time_out);
		return this;
	}
	
}
