/*
 * Collects a reset code and a new password entered twice in a dialog that cannot be cancelled. The
 * intro text is a format template filled with the username from the hosting BaseActivity. On Done,
 * onConfirm copies the three field values into the held ForgotPassword before notifying the
 * listener. The listener can then read them through getForgotPassword. Field preparation and text
 * sizing wait for the layout module to be ready.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.ForgotPassword;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class ForgotPasswordModal extends BaseModal {
    private CNEditText codeView;
    private CNEditText pass1View;
    private CNEditText pass2View;
    private ForgotPassword forgotPassword = new ForgotPassword();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.modal_fp_title));
        Dialog d = super.onCreateDialog(savedInstanceState);
        setYesNoButtons(getResources().getString(R.string.modal_done), getResources().getString(R.string.modal_cancel));
        // The back key and outside touches do not dismiss this dialog.
        d.setCancelable(false);

        LayoutInflater inflator = getActivity().getLayoutInflater();
        inflator.inflate(R.layout.modal_fp_form, content);

        TextView details = (TextView) content.findViewById(R.id.fp_details);
        // Stays empty when the host is not a BaseActivity, so the placeholder is filled with
        // nothing.
        String email = "";
        if(getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            email = activity.getAppCreds().getUsername();
        }
        details.setText(String.format(Locale.US, details.getText().toString(), email));
        codeView = (CNEditText) content.findViewById(R.id.fp_code);
        pass1View = (CNEditText) content.findViewById(R.id.fp_password1);
        pass2View = (CNEditText) content.findViewById(R.id.fp_password2);

        final LayoutModule m = getLayoutModule();
        m.onReady(new SimpleCallback(){
            @Override
            public void call() {
                prepareField(codeView, true);
                prepareField(pass1View, true);
                prepareField(pass2View, true);
                m.layoutTextSize(R.id.fp_details, 0.033f);
            }
        });

        return d;
    }

    @Override
    protected void onConfirm(){
        // Values are stored exactly as typed, with no comparison or trimming, and before the
        // listener fires so that it sees them.
        forgotPassword.setNewPassword(pass1View.getText().toString());
        forgotPassword.setPasswordCode(codeView.getText().toString());
        forgotPassword.setConfirmPassword(pass2View.getText().toString());
        if(onConfirmListener != null){
            onConfirmListener.onConfirm();
        }
    }

    /**
     * Returns the same instance every time, overwritten on each confirm.
     */
    public ForgotPassword getForgotPassword(){
        return forgotPassword;
    }
}
