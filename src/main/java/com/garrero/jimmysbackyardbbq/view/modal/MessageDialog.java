/*
 * Shows a single-button message dialog on top of BaseModal. The showMessage overloads store the
 * title, message and button text, then add this fragment through a transaction. onCreateDialog
 * later reads those fields to build the title, a centred message view and the OK button. The
 * button only dismisses the dialog. Any dismissal then reports to the confirm listener, and static
 * show factories create and display a fresh instance each call.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;

public class MessageDialog extends BaseModal
{
	/**
	 * Fixed id given to the generated message view.
	 */
	protected static final int MESSAGE_ID = 10;
	
	/**
	 * Empty defaults keep the toString calls in onCreateDialog working if showMessage never set
	 * them.
	 */
	protected CharSequence messageText = "";
	protected CharSequence titleText = "";
	protected CharSequence buttonText = "";
	
	public MessageDialog()
	{
		super();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		title.setText(titleText.toString());
		
		// The message view is created in code and added to the inherited content container.
		CNTextView message = new CNTextView(getActivity());
		message.setId(MESSAGE_ID);
		message.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		message.setText(messageText);
		message.setCustomTypeface(CustomFonts.BERNINOSANS_NARROW_REGULAR);
		message.setTextColor(getResources().getColor(R.color.modal_content_text));
		content.addView(message);
		
		setOkButton(buttonText.toString());
		
		// Padding and text size are computed by the layout module from fixed fractions rather than
		// set in pixels.
		getLayoutModule().layoutPaddingWidth(message, 0.0625F);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutModule().calcHeightPixels(0.033F));
		
		return dialog;
	}
	
	public MessageDialog showMessage(FragmentManager fm, String messageText, String titleText, String buttonText)
	{
		// The texts must be stored before the commit, because onCreateDialog reads these fields
		// when the fragment is attached.
		this.messageText = messageText;
		this.titleText = titleText;
		this.buttonText = buttonText;
		
		FragmentTransaction ft = fm.beginTransaction();
		// The title doubles as the fragment tag, and commitAllowingStateLoss lets the dialog be
		// shown even after the activity state has been saved.
		ft.add(this, titleText);
		ft.commitAllowingStateLoss();
		return this;
	}
	
	public MessageDialog showMessage(FragmentActivity activity, String messageText, String titleText, String buttonText)
	{
		showMessage(activity.getSupportFragmentManager(), messageText, titleText, buttonText);
		return this;
	}
	
	public MessageDialog showMessage(FragmentActivity activity, String messageText, String titleText)
	{
		// Without a button text, the button uses the modal_ok string.
		String buttonText = activity.getResources().getString(R.string.modal_ok);
		showMessage(activity.getSupportFragmentManager(), messageText, titleText, buttonText);
		return this;
	}
	
	public MessageDialog showMessage(FragmentActivity activity, int messageRes, int titleRes)
	{
		String buttonText = activity.getResources().getString(R.string.modal_ok);
		String messageText = activity.getResources().getString(messageRes);
		String titleText = activity.getResources().getString(titleRes);
		
		showMessage(activity.getSupportFragmentManager(), messageText, titleText, buttonText);
		return this;
	}
	
	/**
	 * Confirming only dismisses; the listener is called from onDismiss.
	 */
	@Override
	public void onConfirm()
	{
		dismissAllowingStateLoss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Because the listener fires here, any dismissal, not just the button, reports a confirm.
		super.onDismiss(dialog);
		if (onConfirmListener != null)
		{
			onConfirmListener.onConfirm();
		}
	}
	
	public static MessageDialog show(FragmentActivity activity, int messageRes, int titleRes)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, messageRes, titleRes);
		return dialog;
	}
	
	public static MessageDialog show(FragmentActivity activity, String messageText, int titleRes)
	{
		MessageDialog dialog = new MessageDialog();
		
		// This overload resolves the title through ResourceUtil rather than the activity's
		// resources.
		String title = ResourceUtil.getString(titleRes);
		dialog.showMessage(activity, messageText, title);
		
		return dialog;
	}
	
	public static MessageDialog show(FragmentActivity activity, String messageText, String titleText)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, messageText, titleText);
		return dialog;
	}
	
	public static MessageDialog show(FragmentActivity activity, int messageRes, String titleText)
	{
		MessageDialog dialog = new MessageDialog();
		dialog.showMessage(activity, ResourceUtil.getString(messageRes), titleText);
		return dialog;
	}

}
