/*
 * Shows a delivery-confirmation dialog with Confirm and Cancel buttons and the user's current
 * delivery address in two text lines. It builds on the base modal's dialog, then picks the address
 * to show: the user's selected address, or else their first saved address, which then becomes the
 * selected one. Logged-in users can tap the address row to open the address book. After such a
 * visit, onResume runs the same selection again so the address shown matches any change made
 * there. Text sizes and paddings are applied only once the layout module reports it is ready.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.AddressBookActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class ConfirmDeliveryModal extends BaseModal {

    private static final float MESSAGE_BOT_MARGIN = .04379562f;
    private static final float ADDY_LEFT_PAD = .0234375f;

    private CNTextView address1;
    private CNTextView address2;
    /**
     * Set when the address row is tapped and never cleared, so every later resume of this dialog
     * re-reads the address.
     */
    private boolean wentToAddressBook = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        
        title.setText(R.string.modal_cd_title);
        setYesNoButtons(getResources().getString(R.string.modal_confirm), getResources().getString(R.string.modal_cancel));
        
        getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content);
        
        RelativeLayout layout = (RelativeLayout)content.findViewById(R.id.modal_cd_addressbook);
        address1 = (CNTextView)layout.findViewById(R.id.modal_cd_address1);
        address2 = (CNTextView)layout.findViewById(R.id.modal_cd_address2);
        // The address stays null when the host activity is not a BaseActivity, so the text views
        // keep their layout text. With no selection and two saved addresses, the first is shown
        // and stored as selected, so later reads agree. With no saved addresses, an empty
        // CNUserAddress is used.
        CNUserAddress a = null;
        if (getActivity() instanceof BaseActivity) {
            a = ((BaseActivity) getActivity()).getAppCreds().getUser().getSelectedAddress();
            if (a == null && ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses().length > 0) {
                a = ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses()[0];

                // set address to selected
                ((BaseActivity) getActivity()).getAppCreds().getUser().setSelectedAddress(a);
            } else if (a == null) {
                a = new CNUserAddress();
            }
        }
        if (a != null) {
            address1.setText(a.getStreetAddress1());
            // Builds "city, state zip", e.g. "Austin, TX 78701" from those three values, using a
            // fixed US locale.
            address2.setText(String.format(Locale.US, "%s, %s %s", a.getCity(), a.getState(), a.getZip()));
        }

        // Setup address book listener and hide the arrow
        if (AppCredentialsController.getInstance().isLoggedIn()) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wentToAddressBook = true;
                    // The intent is built from the application context and started from the host
                    // activity.
                    Intent addyIntent = new Intent(getActivity().getApplicationContext(), AddressBookActivity.class);
                    getActivity().startActivity(addyIntent);
                }
            });
        } else {
            findViewById(R.id.modal_cd_icon).setVisibility(View.GONE);
        }
        
        final LayoutModule layoutModule = getLayoutModule();
        // Sizing waits for the layout module's ready callback. The float values are fractions
        // passed to the module, which applies them.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutMarginBottom(R.id.modal_cd_message, MESSAGE_BOT_MARGIN);
                layoutModule.layoutTextSize(R.id.modal_cd_message, .033F);
                layoutModule.layoutTextSize(address1, .033F);
                layoutModule.layoutTextSize(address2, .03F);
                layoutModule.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                layoutModule.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                layoutModule.layoutTextSize(R.id.modal_cd_icon, .05F);
            }
        });
        
        return d;
    }
    
    @Override
    public void onResume() {
        // Repeats the address choice from onCreateDialog so that an address picked in the address
        // book appears when the dialog returns. The refresh happens before super.onResume runs.
        if (wentToAddressBook) {
            CNUserAddress a = null;
            if (getActivity() instanceof BaseActivity) {
                a = ((BaseActivity) getActivity()).getAppCreds().getUser().getSelectedAddress();
                if (a == null && ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses().length > 0) {
                    a = ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses()[0];

                    // set address to selected
                    ((BaseActivity) getActivity()).getAppCreds().getUser().setSelectedAddress(a);
                } else if (a == null) {
                    a = new CNUserAddress();
                }
            }
            if (a != null) {
                address1.setText(a.getStreetAddress1());
                address2.setText(String.format(Locale.US, "%s, %s %s", a.getCity(), a.getState(), a.getZip()));
            }
        }
        super.onResume();
    }
}
