/*
 * Shows a blocking loading indicator: a dialog with no title bar and a transparent background
 * whose only content is a LoadingWheel. The wheel starts rotating once the dialog is shown and
 * fades out when the dialog is dismissed. Back and outside touches cannot close it, so only code
 * that dismisses the fragment removes it.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.Window;

import com.garrero.jimmysbackyardbbq.view.customdraw.LoadingWheel;

public class LoadingDialog extends DialogFragment {

	public LoadingDialog()
	{
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = new Dialog(getActivity());
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Together with the key listener below, this keeps the user from closing the indicator.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		// The wheel is built from the application context rather than the activity.
		final LoadingWheel loadingWheel = new LoadingWheel(getActivity().getApplicationContext());
		
		dialog.setContentView(loadingWheel);
		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface dialog)
			{
				loadingWheel.rotate();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Fades the wheel with no completion callback; the dialog itself is already being
				// dismissed.
				loadingWheel.fadeOut(200, null);
			}
		});
		
		// Returning true for every key, including back, swallows it before the dialog can react.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// consume key
				return true;
			}
		});
		
		return dialog;
	}
}
