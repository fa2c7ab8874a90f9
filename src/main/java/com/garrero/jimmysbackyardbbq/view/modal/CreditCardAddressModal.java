/*
 * Extends the address dialog with a cardholder-name field for a credit card. The card object also
 * serves as the address passed to the parent. The name field is inserted at the top of the
 * parent's address form and copied back into the card on confirm. It is flagged when a transport
 * reports a cardholder_name validation error.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TransportOnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;

public class CreditCardAddressModal extends AddressModal implements
TransportOnTaskCompleted.TransportValidationHandler {

    private CNUserCard card;
    private CNEditText cardHolder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A card must exist before the parent builds the dialog, because setCreditCard also hands
        // the same object to setAddress.
        if (card == null) setCreditCard(new CNUserCard());
        Dialog d = super.onCreateDialog(savedInstanceState);
        title.setText(R.string.modal_c_title_address);
        LinearLayout addressForm = (LinearLayout) content.findViewById(R.id.ma_address_form);
        cardHolder = (CNEditText) getActivity().getLayoutInflater().inflate(R.layout.modal_card_address_form, addressForm, false);
        cardHolder.setText(card.getCardHolderName());
        // Index 0 places the name field above the inherited address fields.
        addressForm.addView(cardHolder, 0);
        getLayoutModule().onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(cardHolder, true);
            }
        });
        return d;
    }

    public void setCardholderError(){
        cardHolder.showError();
    }

    @Override
    protected void onConfirm() {
        // Copy the typed name into the card first, so the parent's confirm handling works with the
        // updated card.
        card.setCardHolderName(cardHolder.getText().toString());
        super.onConfirm();
    }

    public void setCreditCard(CNUserCard card){
        setAddress(card);
        this.card = card;
    }

    @Override
    public boolean onValidationError(CNUpdateTransport transport) {
        // A cardholder error is reported as handled, returning true whatever the parent returns,
        // but the parent still processes the transport.
        if(transport.hasError("cardholder_name")){
            setCardholderError();
            super.onValidationError(transport);
            return true;
        }else{
            return super.onValidationError(transport);
        }
    }
}
