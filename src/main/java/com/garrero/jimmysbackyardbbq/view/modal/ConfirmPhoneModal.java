/*
 * Shows a confirm/cancel dialog holding the user's selected phone number, formatted, inside the
 * delivery-confirmation layout. Tapping the address-book row sets a flag and opens
 * PhoneBookActivity. When this fragment later resumes with that flag set, it rereads the selected
 * phone from the hosting BaseActivity's credentials and refreshes the first line. Text sizes,
 * margins and padding are applied only once the layout module reports ready.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.PhoneBookActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

public class ConfirmPhoneModal extends BaseModal {
    private static final float MESSAGE_BOT_MARGIN = 0.04379562f;
    private static final float ADDY_LEFT_PAD = 0.0234375f;

    private CNTextView address1;
    private CNTextView address2;
    private boolean wentToPhoneBook = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        title.setText(R.string.modal_cp_title);
        setYesNoButtons(getResources().getString(R.string.modal_confirm), getResources().getString(R.string.modal_cancel));
        // Stays null when the host is not a BaseActivity, so address1 keeps whatever text the
        // layout gives it.
        CNUserPhone phone = null;

        LayoutInflater inflator = getActivity().getLayoutInflater();
        inflator.inflate(R.layout.modal_confirm_delivery, content);
        RelativeLayout addressBook = (RelativeLayout) content.findViewById(R.id.modal_cd_addressbook);
        CNTextView message = (CNTextView) findViewById(R.id.modal_cd_message);
        message.setText(R.string.modal_cp_message);

        address1 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address1);
        address2 = (CNTextView) addressBook.findViewById(R.id.modal_cd_address2);
        // Only one line is filled for a phone, so the second is hidden, though it is still sized
        // in the ready callback.
        address2.setVisibility(View.GONE);

        if(getActivity() instanceof BaseActivity){
            BaseActivity activity = (BaseActivity) getActivity();
            phone = activity.getAppCreds().getUser().getSelectedPhone();
        }
        if(phone != null){
            address1.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
        }

        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so onResume knows to refresh. It is never cleared, so every
                // later resume rereads the phone.
                wentToPhoneBook = true;
                Intent myIntent = new Intent(getActivity().getApplicationContext(), PhoneBookActivity.class);
                getActivity().startActivity(myIntent);
            }
        });
        // Final so the anonymous callback can capture it; the sizing calls run only after the
        // module is ready.
        final LayoutModule m = getLayoutModule();
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                m.layoutMarginBottom(R.id.modal_cd_message, MESSAGE_BOT_MARGIN);
                m.layoutTextSize(R.id.modal_cd_message, 0.033f);
                m.layoutTextSize(address1, 0.033f);
                m.layoutTextSize(address2, 0.03f);
                m.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                m.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                m.layoutTextSize(R.id.modal_cd_icon, 0.05f);
            }
        });

        return d;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from PhoneBookActivity resumes this fragment, where the user may have picked a
        // different phone.
        if(wentToPhoneBook){
            CNUserPhone phone = null;
            if(getActivity() instanceof BaseActivity){
                BaseActivity activity = (BaseActivity) getActivity();
                phone = activity.getAppCreds().getUser().getSelectedPhone();
            }
            // A null phone leaves the previously shown number unchanged.
            if(phone != null){
                address1.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
            }
        }
    }
}
