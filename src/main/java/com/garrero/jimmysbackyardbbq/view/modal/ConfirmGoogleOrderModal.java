/*
 * Adds a Google Pay summary block above the order confirmation built by the parent class. The
 * block shows the payment description and email from the cart's Google Pay JSON. It also retitles
 * and restyles the delivery and phone headings, which the parent tags with DELIV_TITLE_ID and
 * PHONE_TITLE_ID. Tapping the block closes the dialog and asks the menu activity for a wallet
 * change.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.googlewallet.PaymentsUtil;
import com.garrero.jimmysbackyardbbq.util.ResourceUtil;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TypeFacesCache;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseMenuActivity;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import org.json.JSONObject;

public class ConfirmGoogleOrderModal extends ConfirmOrderModal {
	
	@Override
	public Dialog onCreateDialog(Bundle saved) {
	    // The parent must build the address and phone blocks first, because the heading lookups
	    // below depend on the ids it assigns.
	    Dialog d = super.onCreateDialog(saved);

	    // Inflated unattached, then inserted at index 0 so it sits above the parent's address and
	    // phone blocks.
	    LinearLayout googlePayTop = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_google, content, false);
	    content.addView(googlePayTop, 0);

	    CNTextView phoneTitle = (CNTextView)content.findViewById(PHONE_TITLE_ID);
	    CNTextView deliveryTitle = (CNTextView)content.findViewById(DELIV_TITLE_ID);

	    phoneTitle.setText(ResourceUtil.getString(R.string.modal_cog_reach));
	    // The delivery heading text follows the cart's delivery/pickup mode, matching the parent's
	    // choice between the address and the restaurant.
	    if (AppShoppingCartController.getInstance().isDelivery()) {
	    	deliveryTitle.setText(ResourceUtil.getString(R.string.modal_cog_delivery));
	    } else {
	    	deliveryTitle.setText(ResourceUtil.getString(R.string.modal_cog_pickup));
	    }
	    // Both headings get the same fixed opaque grey (ARGB) and the compressed bold typeface.
	    deliveryTitle.setTextColor(0xffb5b9bd);
	    phoneTitle.setTextColor(0xffb5b9bd);
	    Typeface compressedBold = TypeFacesCache.get(getActivity(), CustomFonts.BERNINASANS_COMPRESSED_BOLD);
	    deliveryTitle.setTypeface(compressedBold);
	    phoneTitle.setTypeface(compressedBold);

	    ImageView logo = (ImageView)(googlePayTop.findViewById(R.id.modal_cog_logo));
	    TextView gCard = (TextView)googlePayTop.findViewById(R.id.modal_cog_card_text);
	    TextView gEmail = (TextView)googlePayTop.findViewById(R.id.modal_cog_email_text);

	    JSONObject googlePayObject = AppShoppingCartController.getInstance().getGooglePayObject();
	    gCard.setText(PaymentsUtil.getPaymentDescription(googlePayObject));
	    gEmail.setText(PaymentsUtil.getEmailAddress(googlePayObject));
	    googlePayTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses dismissAllowingStateLoss so the dialog is closed even if the fragment state
				// has already been saved.
				dismissAllowingStateLoss();
				BaseMenuActivity.onRequestGoogleWalletChange();
			}
		});

	    final LayoutModule layoutModule = getLayoutModule();
	    // Only the Google Pay block is sized here; the parent's callbacks already check for this
	    // subclass and use smaller heading text with a top margin.
	    layoutModule.onReady(new SimpleCallback() {
	        @Override
	        public void call() {
	        	layoutModule.layoutMarginHeight(gEmail, FIELD_MARGIN_HEIGHT);
	        	layoutModule.layoutMarginHeight(gCard, FIELD_MARGIN_HEIGHT);
	        	layoutModule.layoutWidth(gCard, .4F);
	        }
	    });

	    
	    return d;
	}
	
	
}
