/*
 * Lets a user request a reset code by email and then set a new password with that code. onCreate
 * replaces the base content with the reset layout and links each field's icon to that field's
 * error state. onLayoutReady sizes every element as a fraction through LayoutModule. sendReset
 * asks the controller to email a code. onSubmit checks length and match, builds a ForgotPassword,
 * and hands it to applyForgotPassword, which stages it in the controller, calls resetPassword, and
 * releases it on completion. Each failure reason maps to a dialog and, where it concerns a field,
 * that field's error mark.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.ForgotPassword;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.ErrorTextExtension;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericNetworkFailMessage;
import com.garrero.jimmysbackyardbbq.view.modal.GenericOopsMessage;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

public class ResetPasswordActivity extends BaseSettingsActivity {
	/**
	 * Sizes are fractions passed to LayoutModule rather than pixels, so the layout scales with the
	 * screen.
	 */
	private static final float TEXT_MARGIN   = 0.045620438f;
	private static final float TEXT_WIDTH    = 0.75f;
	private static final float ELE_BOT       = 0.018248174f;
	private static final float ICON_PAD      = 0.03f;
	private static final float FIELD_TEXT_SIZE = 0.03649635f;
	private static final float MESSAGE_TEXT_SIZE = 0.027372263f;
	private static final float FIELD_HEIGHT   = 0.091240875f;
	private static final float BUTTON_HEIGHT  = 0.10036496f;
	private static final float BUTTON_TEXT_SIZE = 0.03649635f;
	private static final float ICON_TEXT = 0.04f;
	
	/**
	 * Kept as fields because onSubmit and the reset callbacks mark them with errors.
	 */
	private CNEditText key;
	private CNEditText pass1;
	private CNEditText pass2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears whatever the base class put into baseContent, so only the reset layout is shown.
		baseContent.removeAllViews();
		getLayoutInflater().inflate(R.layout.reset_password_activity, baseContent);
	
		title.setText(getResources().getString(R.string.rp_title));
		
		// each field icon shows the error state of its field
		((ErrorTextExtension) findViewById(R.id.reset_email_icon)).getErrorTextModule()
				.linkToOtherField((ErrorTextExtension) findViewById(R.id.reset_email));
		
		key = (CNEditText) findViewById(R.id.reset_key);
		((ErrorTextExtension) findViewById(R.id.reset_key_icon)).getErrorTextModule().linkToOtherField(key);
		
		pass1  = (CNEditText) findViewById(R.id.reset_password1);
		((ErrorTextExtension) findViewById(R.id.reset_pass1_icon)).getErrorTextModule().linkToOtherField(pass1);
	
		pass2 = (CNEditText) findViewById(R.id.reset_password2);
		((ErrorTextExtension) findViewById(R.id.reset_pass2_icon)).getErrorTextModule().linkToOtherField(pass2);
	}
	
	@Override
	protected void onLayoutReady() {
		super.onLayoutReady();

		LayoutModule layoutModule = getLayoutModule();
		layoutModule.layoutWidth(R.id.reset_text, TEXT_WIDTH);
		layoutModule.layoutMarginHeight(R.id.reset_text, TEXT_MARGIN);
		layoutModule.layoutPaddingWidth(baseContent, 0.0625f);
		layoutModule.layoutTextSize(R.id.reset_text, MESSAGE_TEXT_SIZE);
		layoutModule.layoutHeight(R.id.reset_email_wrapper, FIELD_HEIGHT);
		layoutModule.layoutHeight(R.id.reset_wrapper, BUTTON_HEIGHT);
		layoutModule.layoutHeight(R.id.reset_send_wrapper, BUTTON_HEIGHT);
		layoutModule.layoutHeight(R.id.reset_key_field, FIELD_HEIGHT);
		layoutModule.layoutHeight(R.id.reset_pass1_field, FIELD_HEIGHT);
		layoutModule.layoutHeight(R.id.reset_pass2_field, FIELD_HEIGHT);
		layoutModule.layoutTextSize(R.id.reset_key, FIELD_TEXT_SIZE);
		layoutModule.layoutTextSize(R.id.reset_email, FIELD_TEXT_SIZE);
		layoutModule.layoutTextSize(R.id.reset_password1, FIELD_TEXT_SIZE);
		layoutModule.layoutTextSize(R.id.reset_password2, FIELD_TEXT_SIZE);
		layoutModule.layoutTextSize(R.id.reset_button, BUTTON_TEXT_SIZE);
		layoutModule.layoutTextSize(R.id.reset_send_button, BUTTON_TEXT_SIZE);
		layoutModule.layoutTracking(R.id.reset_button, 0.0078125f);
		layoutModule.layoutTracking(R.id.reset_send_button, 0.0078125f);
		layoutModule.layoutMarginBottom(R.id.reset_email_wrapper, ELE_BOT);
		layoutModule.layoutMarginBottom(R.id.reset_send_wrapper, TEXT_MARGIN);
		layoutModule.layoutMarginBottom(R.id.reset_fields, ELE_BOT);
		layoutModule.layoutPaddingWidth(R.id.reset_email_icon, ICON_PAD);
		layoutModule.layoutPaddingWidth(R.id.reset_key_icon, ICON_PAD);
		layoutModule.layoutPaddingWidth(R.id.reset_pass1_icon, ICON_PAD);
		layoutModule.layoutPaddingWidth(R.id.reset_pass2_icon, ICON_PAD);
		layoutModule.layoutTextSize(R.id.reset_email_icon, ICON_TEXT);
		layoutModule.layoutTextSize(R.id.reset_key_icon, ICON_TEXT);
		layoutModule.layoutTextSize(R.id.reset_pass1_icon, ICON_TEXT);
		layoutModule.layoutTextSize(R.id.reset_pass2_icon, ICON_TEXT);
	}
	
	public void sendReset(View view) {
		final CNEditText mEmailView = (CNEditText) findViewById(R.id.reset_email);
		
		// A null or empty email skips the network call and shows a prompt instead.
		if (mEmailView.getText() != null && mEmailView.getText().length() != 0) {
			final String mEmail = mEmailView.getText().toString();
			// This dialog is dismissed only in onComplete.
			final LoadingDialog dialog = new LoadingDialog();
			
			dialog.show(getSupportFragmentManager(), "FORGOT PASSWORD");
			AppCredentialsController.getInstance().forgotPassword(mEmail, new OnTaskCompleted() {
				@Override
				public void onSuccess() {
					// The success text is a format string that gets the entered email inserted.
					MessageDialog.show(
						ResetPasswordActivity.this,
						String.format(ResourceUtil.getString(R.string.modal_fp_success), mEmail),
						R.string.modal_fp_title
					);
				}
				@Override
				public void onFail(FailureReason reason) {
					// A server validation error here is reported as no matching user, and the
					// email field is marked.
					if (reason == FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
						MessageDialog.show(ResetPasswordActivity.this, R.string.modal_fp_no_user, R.string.modal_fp_title);
						mEmailView.showError();
					} else if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
						new GenericNetworkFailMessage().showError(ResetPasswordActivity.this);
					} else {
						new GenericOopsMessage().showError(ResetPasswordActivity.this);
					} 
				}
				@Override
				public void onComplete() {
					dialog.dismiss();	
				}
			});
		} else {
			new MessageDialog().showMessage(this, R.string.modal_fp_no_email_message, R.string.modal_fp_title);
		}	
	}
	
	public void onSubmit(View view) {
		// Only pass1's length is checked; if pass1 is too short, both fields get the same error
		// and no match check runs.
		if (pass1.getText().length() < getResources().getInteger(R.integer.password_min_length)) {
			String errorText = getResources().getString(R.string.error_password_too_short);
			pass1.showErrorMessage(errorText);
			pass2.showErrorMessage(errorText);
		} else if (getTextField(R.id.reset_password2).equals(getTextField(R.id.reset_password1))) {
			ForgotPassword forgotPassword = new ForgotPassword();
			forgotPassword.setConfirmPassword(getTextField(R.id.reset_password2));
			forgotPassword.setNewPassword(getTextField(R.id.reset_password1));
			// The email is re-read from the field at submit time, not from the value used in
			// sendReset.
			forgotPassword.setEmail(getTextField(R.id.reset_email));
			forgotPassword.setPasswordCode(getTextField(R.id.reset_key));
			applyForgotPassword(forgotPassword);
		} else {
			new MessageDialog().showMessage(this, R.string.modal_fp_pass_no_match, R.string.modal_fp_title);
			pass1.showError();
			pass2.showError();
		}
	}
	
	/**
	 * Assumes the id belongs to a TextView or a subclass such as the edit fields.
	 */
	private String getTextField(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}
	
	private void applyForgotPassword(final ForgotPassword forgotPassword) {
		final LoadingDialog dialog = new LoadingDialog();
		dialog.show(getSupportFragmentManager(), "RESETING PASSWORD");
		
		// resetPassword takes only a callback, so the request data must be staged first; calling
		// it without this step would leave nothing to send.
		AppCredentialsController.getInstance().prepareForResetPassword(forgotPassword);
		AppCredentialsController.getInstance().resetPassword(new OnTaskCompleted() {
			@Override
			public void onSuccess() {
				// The activity closes only when the user confirms the success dialog, not as soon
				// as the reset succeeds.
				MessageDialog.show(ResetPasswordActivity.this, R.string.modal_fp_reset_success, R.string.modal_fp_title)
				.setOnConfirmListener(new BaseModal.OnConfirmListener() {
					@Override
					public void onConfirm() {
						finished();
					}
				});
			}
			@Override
			public void onFail(FailureReason reason) {
				if (reason == FailureReason.SERVER_SIDE_VALIDATION_ERROR) {
					// The verify error is checked before the password error, so when both are
					// present only the key field is marked.
					if (AppCredentialsController.getInstance().hasVerifyError()) {
						MessageDialog.show(ResetPasswordActivity.this, AppCredentialsController.getInstance().getVerifyError(), R.string.modal_fp_title);
						key.showError();
					} else if (AppCredentialsController.getInstance().hasPasswordError()) {
						MessageDialog.show(ResetPasswordActivity.this, AppCredentialsController.getInstance().getPasswordError(), R.string.modal_fp_title);
						pass1.showError();
						pass2.showError();
					} else {
						new GenericOopsMessage().showError(ResetPasswordActivity.this);
					}
				} else if(reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
					new GenericNetworkFailMessage().showError(ResetPasswordActivity.this);
				} else {
					new GenericOopsMessage().showError(ResetPasswordActivity.this);
				} 
			}
			@Override
			public void onComplete() {
				// Releases the staged request after success and failure alike, before the loading
				// dialog goes away.
				AppCredentialsController.getInstance().releaseForgotPassword();
				dialog.dismiss();
			}
		});		
	}
	
	/**
	 * Thin wrapper so the confirm listener can close the activity.
	 */
	private void finished() {
		finish();	
	}

	@Override
	public String getScreenName() {
		return "reset_password_screen";
	}
}
