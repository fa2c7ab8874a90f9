/*
 * Common base for error dialogs; each subclass shows its own error on the given activity and
 * returns itself.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;

public abstract class GenericErrorMessage extends MessageDialog
{
	
	public abstract GenericErrorMessage showError(BaseActivity activity);
	
}
