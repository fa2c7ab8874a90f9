/*
 * Builds an order confirmation dialog from two inflated copies of one layout. The first copy shows
 * the delivery address, or the selected restaurant when the cart is set for pickup. The second
 * copy shows the user's selected phone. Tapping the address block or the phone block opens the
 * address book or phone book and raises a flag. onResume checks that flag and reloads the text
 * from the user's current selection. Each copy's message view gets a fixed id, so the two copies,
 * which share layout ids, can be told apart by subclasses.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.StringFormats;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.AddressBookActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.PhoneBookActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class ConfirmOrderModal extends BaseModal {

    private static final float MESSAGE_BOT_MARGIN = .04379562f;
    private static final float ADDY_LEFT_PAD = .0234375f;

    /**
     * Text lines of the address block; paddress1/paddress2 are the matching lines of the phone
     * block, where paddress2 is always hidden.
     */
    private CNTextView address1;
    private CNTextView address2;
    private CNTextView paddress1;
    private CNTextView paddress2;
    /**
     * Set when the address block is tapped; onResume clears it and reloads the address.
     */
    private boolean wentToAddressBook = false;
    /**
     * Unlike wentToAddressBook, onResume never clears this, so after one phone-book visit every
     * later resume that is not an address-book return re-reads the phone.
     */
    protected boolean wentToPhoneBook;

    /**
     * Assigned to the two message views, because both inflated copies carry the same
     * modal_cd_message id.
     */
    protected final int PHONE_TITLE_ID = 90909;
    protected final int DELIV_TITLE_ID = 90908;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        
        title.setText(R.string.modal_co_title);
        setYesNoButtons(getResources().getString(R.string.modal_confirm), getResources().getString(R.string.modal_cancel));
        
        getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content);
        CNTextView message = ((CNTextView)findViewById(R.id.modal_cd_message));
        // Renumbered before addPhoneNumberToLayout inflates the second copy, so this heading stays
        // reachable by DELIV_TITLE_ID.
        message.setId(DELIV_TITLE_ID);
        
        RelativeLayout layout = (RelativeLayout)content.findViewById(R.id.modal_cd_addressbook);
        address1 = (CNTextView)layout.findViewById(R.id.modal_cd_address1);
        address2 = (CNTextView)layout.findViewById(R.id.modal_cd_address2);
        CNIcon rightArrow = (CNIcon)layout.findViewById(R.id.modal_cd_icon);
        // Picks the address to show. It uses the selected address; if there is none but the user
        // has addresses, the first one is made the selected address. With no addresses, an empty
        // CNUserAddress is used. Outside a BaseActivity it stays null.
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
        // Pickup shows the restaurant name and "city, state zip" and hides the arrow; no click
        // listener is set, so the block cannot be tapped.
        if (!AppShoppingCartController.getInstance().isDelivery()) {
            message.setText(R.string.modal_co_pu_message);
            AppDataController data = AppDataController.getInstance();
            CNRestaurantAddress r = data.getSelectedRestaurant().getAddress();
            address1.setText(data.getSelectedRestaurant().getName());
            address2.setText(String.format(Locale.US, "%s, %s %s", r.getCity(), r.getState(), r.getZip()));
            rightArrow.setVisibility(View.GONE);
        } else {
            // Show the address and open the address book on tap
            if (a != null) {
                address1.setText(a.getStreetAddress1());
                address2.setText(String.format(Locale.US, "%s, %s %s", a.getCity(), a.getState(), a.getZip()));

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is set before the activity starts, so the next onResume knows
                        // to reload the address.
                        wentToAddressBook = true;
                        Intent addyIntent = new Intent(getActivity().getApplicationContext(), AddressBookActivity.class);
                        getActivity().startActivity(addyIntent);
                    }
                });
            }
        }
        
        final LayoutModule layoutModule = getLayoutModule();
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                // The Google Pay subclass gets a top margin of half MESSAGE_BOT_MARGIN and .027
                // text, instead of a bottom margin and .033 text.
                if (!(ConfirmOrderModal.this instanceof ConfirmGoogleOrderModal)) {
                    layoutModule.layoutMarginBottom(message, MESSAGE_BOT_MARGIN);
                    layoutModule.layoutTextSize(message, .033F);
                } else {
                    layoutModule.layoutMarginTop(message, MESSAGE_BOT_MARGIN/2);
                    layoutModule.layoutTextSize(message, .027F);
                }
                layoutModule.layoutTextSize(address1, .033F);
                layoutModule.layoutTextSize(address2, .03F);
                layoutModule.layoutPaddingLeft(address1, ADDY_LEFT_PAD);
                layoutModule.layoutPaddingLeft(address2, ADDY_LEFT_PAD);
                layoutModule.layoutTextSize(R.id.modal_cd_icon, .05F);
            }
        });
        
        // Called last, so the phone block is appended below the address block; it is protected so
        // subclasses can override it.
        addPhoneNumberToLayout();
        return d;
    }

    protected void addPhoneNumberToLayout() {
        // A second, unattached copy of the same layout, appended to content at the end of this
        // method.
        LinearLayout phoneNumberBlock = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_delivery, content, false);
        RelativeLayout phoneLayout = (RelativeLayout) phoneNumberBlock.findViewById(R.id.modal_cd_addressbook);
        final CNTextView message = (CNTextView) phoneNumberBlock.findViewById(R.id.modal_cd_message);
        message.setText(R.string.modal_co_phone_message);
        message.setId(PHONE_TITLE_ID);
        paddress1 = (CNTextView) phoneLayout.findViewById(R.id.modal_cd_address1);
        paddress2 = (CNTextView) phoneLayout.findViewById(R.id.modal_cd_address2);
        paddress2.setVisibility(View.GONE);
        final CNIcon icon = (CNIcon) phoneNumberBlock.findViewById(R.id.modal_cd_icon);

        // If there is no BaseActivity or no selected phone, paddress1 keeps the layout's default
        // text.
        CNUserPhone phone = null;
        if (getActivity() instanceof BaseActivity) {
            phone = ((BaseActivity) getActivity()).getAppCreds().getUser().getSelectedPhone();
        }
        if (phone != null){
            paddress1.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
        }

        // Open the phone book on tap
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wentToPhoneBook = true;
                Intent phoneIntent = new Intent(getActivity().getApplicationContext(), PhoneBookActivity.class);
                getActivity().startActivity(phoneIntent);
            }
        });

        content.addView(phoneNumberBlock);

        final LayoutModule layoutModule = getLayoutModule();
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                // Applies the same subclass-dependent heading styling as the address block.
                if (!(ConfirmOrderModal.this instanceof ConfirmGoogleOrderModal)) {
                    layoutModule.layoutMarginBottom(message, MESSAGE_BOT_MARGIN);
                    layoutModule.layoutTextSize(message, .033F);
                } else {
                    layoutModule.layoutMarginTop(message, MESSAGE_BOT_MARGIN/2);
                    layoutModule.layoutTextSize(message, .027F);
                }
                layoutModule.layoutTextSize(paddress1, .033F);
                layoutModule.layoutPaddingLeft(paddress1, ADDY_LEFT_PAD);
                layoutModule.layoutTextSize(icon, .05F);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wentToAddressBook) {
            wentToAddressBook = false;
            // Repeats the fallback from onCreateDialog, so returning with no selected address
            // again selects the first address or shows an empty one.
            CNUserAddress addy = null;
            if (getActivity() instanceof BaseActivity) {
                addy = ((BaseActivity) getActivity()).getAppCreds().getUser().getSelectedAddress();
                if (addy == null && ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses().length > 0) {
                    addy = ((BaseActivity) getActivity()).getAppCreds().getUser().getAddresses()[0];

                    // set address to selected
                    ((BaseActivity) getActivity()).getAppCreds().getUser().setSelectedAddress(addy);
                } else if (addy == null) {
                    addy = new CNUserAddress();
                }
            }
            if (addy != null) {
                address1.setText(addy.getStreetAddress1());
                address2.setText(String.format(Locale.US, "%s, %s %s", addy.getCity(), addy.getState(), addy.getZip()));
            }
        } else if (wentToPhoneBook) {
            CNUserPhone phone = null;
            if (getActivity() instanceof BaseActivity) {
                phone = ((BaseActivity)getActivity()).getAppCreds().getUser().getSelectedPhone();
            }
            if (phone != null) {
                paddress1.setText(StringFormats.getFormattedPhoneNumber(phone.getPhoneNumber()));
            }
        }
    }
}
