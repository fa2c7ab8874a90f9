package com.garrero.jimmysbackyardbbq.view.modal;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.Message;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;

/**
 * A message dialog filled from a {@link Message}; show it with
 * {@link #show(android.support.v4.app.FragmentManager, String)}.
 */
public class GeneralDialog extends MessageDialog
{
	
	public void setMessage(Message message)
	{
		this.messageText = message.getMessage();
		this.titleText = message.getTitle();
		this.buttonText = ResourceUtil.getString(R.string.modal_ok);
	}
	
}
