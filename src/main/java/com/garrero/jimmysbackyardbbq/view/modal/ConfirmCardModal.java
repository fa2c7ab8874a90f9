/*
 * Builds a card-picker dialog with a "new card" row and one row for each card stored on the
 * current user, and shows a check icon on the user's selected card. Tapping a card row hides every
 * check, shows that row's check and makes the card the user's selected card. All proportional
 * sizing is queued through the layout module's onReady callbacks instead of being applied while
 * the views are inflated. setOnNewCard must be called before the dialog is created, because
 * onCreateDialog reads the listener only once, when it wires the "new card" row.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.customdraw.SvgView;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

public class ConfirmCardModal extends BaseModal {

    /**
     * Fraction handed to layoutHeight for the scroll view that holds the card rows.
     */
    protected static final float MAX_LIST_HEIGHT = 0.23F;

    private static final float MARGIN_SPACE = 0.027372262773722629F;
    private static final float TEXT_LEFT_PAD = 0.03125F;
    /**
     * Paired with CARD_HEIGHT in layoutHeightFromWidthAspectRatio, so the add icon and every card
     * image get the same width and the same derived height.
     */
    private static final float CARD_WIDTH = 0.1828125f;
    private static final float CARD_HEIGHT = 0.7017543859649122807017543859649f;
    private static final float CHECK_WIDTH = 0.0703125f;

    /**
     * Supplied by setOnNewCard and read only in onCreateDialog; if it is unset by then, the "new
     * card" row gets a null listener.
     */
    private View.OnClickListener onNewCard;
    /**
     * Holds one inflated row per card; turnOffChecks walks its children to hide their checks.
     */
    private LinearLayout cardList;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        
        title.setText(R.string.modal_ccp_title);
        setYesNoButtons(getResources().getString(R.string.modal_confirm), getResources().getString(R.string.modal_cancel));
        
        // inflate items
        getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_card, content);
        RelativeLayout newCard = (RelativeLayout)content.findViewById(R.id.modal_cp_newcard);
        final ScrollView scrollView = (ScrollView)content.findViewById(R.id.modal_cp_scroll);
        
        newCard.setOnClickListener(onNewCard);
        
        // Need to modify the layout for the scroll view
        final LayoutModule layoutModule = getLayoutModule();
        // Sizing is deferred until the layout module reports ready; the callback captures
        // scrollView and newCard from this method.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutHeight(scrollView, MAX_LIST_HEIGHT);
                layoutModule.layoutPaddingLeft(R.id.modal_cp_newcard_title, TEXT_LEFT_PAD);
                layoutModule.layoutPaddingLeft(R.id.modal_cp_newcard_msg, TEXT_LEFT_PAD);
                layoutModule.layoutTextSize(R.id.modal_cp_newcard_msg, .033F);
                layoutModule.layoutTextSize(R.id.modal_cp_newcard_title, .033F);
                layoutModule.layoutTextSize(R.id.modal_cp_addicon, .05F);
                
                layoutModule.layoutWidth(R.id.modal_cp_addicon, CARD_WIDTH);
                // Height comes from the width through the CARD_HEIGHT/CARD_WIDTH pair, the same
                // call used for each card image below.
                layoutModule.layoutHeightFromWidthAspectRatio(R.id.modal_cp_addicon, CARD_HEIGHT, CARD_WIDTH);
                layoutModule.layoutMarginHeight(newCard, MARGIN_SPACE);
            }
        });
        
        cardList = (LinearLayout)content.findViewById(R.id.modal_cp_cards);
        CNUser user = AppCredentialsController.getInstance().getUser();
        CNUserCard[] cards = user.getCards();
        // Read once; each row whose card id equals it starts with its check visible, and if no
        // card matches, no row starts checked.
        int selectedCardId = AppCredentialsController.getInstance().getUser().getSelectedCardId();
        for (final CNUserCard card : cards) {
            // Inflated without attaching (false) so the row can be filled in first and then added
            // to cardList.
            View v = getActivity().getLayoutInflater().inflate(R.layout.modal_confirm_card_item, cardList, false);
            final CNTextView number = (CNTextView) v.findViewById(R.id.modal_cp_card_number);
            final CNTextView exp = (CNTextView) v.findViewById(R.id.modal_cp_card_exp);
            final SvgView svg = (SvgView) v.findViewById(R.id.modal_cp_svg);
            final CNIcon check = (CNIcon) v.findViewById(R.id.modal_cp_check);
            
            // One onReady callback is queued per card, each capturing that row's own views.
            layoutModule.onReady(new SimpleCallback() {
                @Override
                public void call() {
                    layoutModule.layoutPaddingLeft(number, TEXT_LEFT_PAD);
                    layoutModule.layoutPaddingLeft(exp, TEXT_LEFT_PAD);
                    layoutModule.layoutTextSize(number, .033F);
                    layoutModule.layoutTextSize(exp, .03F);
                    layoutModule.layoutWidth(svg, CARD_WIDTH);
                    layoutModule.layoutHeightFromWidthAspectRatio(svg, CARD_HEIGHT, CARD_WIDTH);
                    layoutModule.layoutTextSize(check, .033F);
                    layoutModule.layoutWidth(check, CHECK_WIDTH);
                    layoutModule.layoutHeightFromWidthRatio(check, CHECK_WIDTH);
                    // The vertical margin goes on the row view that contains the number text, not
                    // on the text itself.
                    layoutModule.layoutMarginHeight((View)number.getParent(), MARGIN_SPACE);
                }
            });
            
            if (card.getCnID() == selectedCardId) {
                check.setVisibility(View.VISIBLE);
            }
            number.setText(CNUserCard.maskCard(card.getCardNumber()));
            exp.setText(String.format(Locale.US, "Exp. %s", card.getExpirationDate()));
            svg.setSvg(card.getSvg());
            // Hiding every check before showing this row's check leaves exactly one row checked
            // after any tap; the choice is written straight to the user object with no confirm
            // step.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnOffChecks();
                    check.setVisibility(View.VISIBLE);
                    user.setSelectedCard(card);
                }
            });
            
            cardList.addView(v);
        }
        return d;
    }
    
    /**
     * Assumes every child of cardList came from modal_confirm_card_item and so contains a
     * modal_cp_check CNIcon; a child of any other kind would fail the lookup or the cast.
     */
    private void turnOffChecks() {
        for (int x = 0; x < cardList.getChildCount(); x++) {
            ((CNIcon)cardList.getChildAt(x).findViewById(R.id.modal_cp_check)).setVisibility(View.GONE);
        }
    }
    
    public void setOnNewCard(View.OnClickListener listener) {
        onNewCard = listener;
    }
}
