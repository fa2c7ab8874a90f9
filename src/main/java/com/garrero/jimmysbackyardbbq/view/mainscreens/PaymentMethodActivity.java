/*
 * Lists the user's visible saved cards as selectable rows and lets the user add, edit or delete
 * cards through CreditCardModal. It also shows an Android Pay row when a wallet is available. Card
 * changes go out through submitData as a CNUpdateTransport. onSubmitSuccess then refreshes, adds
 * or removes the row and the user model, depending on whether the card is known and whether it is
 * flagged for deletion. Android Pay results come back through success. Readiness leads to a
 * preauth check, and the preauth result either loads the masked wallet or shows the button. Masked
 * wallet data becomes androidPayCard, shown as a row with id ANDROID_PAY. The code tells that row
 * apart from saved cards by reference.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.CustomFonts;
import com.garrero.jimmysbackyardbbq.config.Icon;
import com.garrero.jimmysbackyardbbq.config.TactileColors;
import com.garrero.jimmysbackyardbbq.googlewallet.AndroidPay;
import com.garrero.jimmysbackyardbbq.model.CNIdData;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.util.TactileUtil;
import com.garrero.jimmysbackyardbbq.view.customdraw.SvgView;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.extension.CNTextView;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.CreditCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodActivity extends BaseAccountEditActivity implements AndroidPay.CallbackContext, View.OnClickListener {

  /**
   * Fragment tag used for every CreditCardModal shown here.
   */
  private static final String ADD_CARD = "ADD NEW CARD";

  private CreditCardModal ccModal;
  /**
   * Built from masked wallet data; null until the first showAndroidPayDetails, and compared by
   * reference to route clicks, edits and deletes.
   */
  private CNUserCard androidPayCard;

  private static final float AP = 0.14f;
  /**
   * Card image width as a screen ratio; CARD_HEIGHT is height per width, 80/114, about 0.70.
   */
  private static final float CARD_WIDTH = 0.1828125f;
  private static final float CARD_HEIGHT = 80 / 114f;

  private AndroidPay androidPay;
  private RelativeLayout androidPayButton;
  /**
   * Null until masked wallet data arrives; onClick uses it to choose between loading a wallet and
   * changing it.
   */
  private String googleTransactionId; // MaskedWallet ID
  private JSONObject maskeWalletJSON;

  /**
   * Shared by the add, edit and error-retry modals: submits whatever card the current ccModal
   * holds, along with the user.
   */
  private BaseModal.OnConfirmListener onConfirmCallback = new BaseModal.OnConfirmListener() {
    @Override
    public void onConfirm() {
      submitData(new CNUpdateTransport(user, ccModal.getCreditCard()));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    // INFLATE CONTENT
    getLayoutInflater().inflate(R.layout.payment_method_activity, optionsContent);

    // CUSTOMIZE UI
    title.setText(R.string.cc_title);
    subTitle.setText(R.string.cc_subtitle);
    addButton.setText(R.string.cc_add);

    // The subtitle and options blocks of the base layout are hidden here.
    subTitleContent.setVisibility(View.GONE);
    optionsContent.setVisibility(View.GONE);

    turnListTopMarginOn();

    // ADD CREDIT CARD VIEWS
    for (CNUserCard item : user.getCards()) {
      if (item.getVisible()) {
        if (item.getCnID() == CNUser.NEW_DATA) {
          // Synch up card IDs
          submitDataSilent(item);
        }
        createCardView(item);
      }
    }
    changeToDeleteButton();

    androidPayButton = (RelativeLayout) findViewById(R.id.ac_androidpay_button_wrapper);
    androidPay = new AndroidPay(this);
    // The readiness answer arrives asynchronously in success(...).
    androidPay.isReadyToPay(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarded so AndroidPay can handle results from the wallet screens it starts.
    androidPay.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void goBack() {
    super.goBack();
    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
  }

  @SuppressWarnings("deprecation")
  private void createCardView(final CNUserCard card) {
    final ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.payment_method_item, items, false);

    // DIVIDER
    if (items.getChildCount() == 0) {
      view.findViewById(R.id.pm_divider).setVisibility(View.GONE);
    } else {
      final View lineView = view.findViewById(R.id.pm_divider);
      lineView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.as_divider_height);
      lineView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      lineView.requestLayout();
      
      getLayoutModule().onReady(new SimpleCallback() {
      	@Override public void call() {
      		getLayoutModule().layoutMarginWidth(lineView, WAVY_MARGIN_WIDTH);
      	}
      });
      
    }

    // The Android Pay row shows its own logo instead of the card SVG, hides the check icon group
    // and keeps the edit group visible.
    if (card == androidPayCard) {
      view.findViewById(R.id.pm_android_pay).setVisibility(View.VISIBLE);
      view.findViewById(R.id.pm_svg).setVisibility(View.GONE);
      View iconGroup = view.findViewById(R.id.ac_item_icon_group);
      if (iconGroup != null) {
        iconGroup.setVisibility(View.GONE);
      }
      View editGroup = view.findViewById(R.id.ac_item_edit_group);
      if (editGroup != null) {
        editGroup.setVisibility(View.VISIBLE);
      }
    }

    updateCardView(card, view);
    
    final LayoutModule lm = getLayoutModule();
    // Deferred until layout is ready. The id-based calls sit between setTemporaryParent(view) and
    // releaseTemporaryParent. The SVG left margin is 0.03125 for the Android Pay row and 0.0625
    // for saved cards.
    lm.onReady(new SimpleCallback() {
      @Override
      public void call() {
        lm.setTemporaryParent(view);
        lm.layoutWidth(R.id.pm_android_pay, CARD_WIDTH);
        lm.layoutHeightFromWidthAspectRatio(R.id.pm_android_pay, CARD_HEIGHT, CARD_WIDTH);
        lm.layoutWidth(R.id.pm_svg, CARD_WIDTH);
        lm.layoutHeightFromWidthAspectRatio(R.id.pm_svg, CARD_HEIGHT, CARD_WIDTH);
        lm.layoutTextSize(R.id.pm_item_title, ITEM_TEXT_RATIO);
        lm.layoutTextSize(R.id.pm_item_subtitle, ITEM_SUB_TEXT_RATIO);
        lm.layoutMarginLeft(R.id.pm_android_pay, 0.03649635f);
        if (card == androidPayCard) {
          lm.layoutMarginLeft(R.id.pm_svg, 0.03125f);
        } else {
          lm.layoutMarginLeft(R.id.pm_svg, 0.0625f);
        }
        lm.layoutMarginLeft(R.id.pm_text, 0.03125f);
        lm.releaseTemporaryParent();
      }
    });
    
    
    TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
    ((CNIcon) view.findViewById(R.id.ac_item_icon)).setTextColor(getResources().getColor(R.color.ac_check));
    addItem(view, card);
  }

  /**
   * The title is the masked number. The subtitle is the holder name for Android Pay, which holds
   * the wallet email, or "Exp. <date>" formatted with the US locale. This method only applies
   * bold; onSelected is what resets other rows to regular.
   */
  private void updateCardView(CNUserCard card, View view) {
    SvgView svgView = (SvgView) view.findViewById(R.id.pm_svg);
    CNTextView title = (CNTextView) view.findViewById(R.id.pm_item_title);
    TextView subtitle = (TextView) view.findViewById(R.id.pm_item_subtitle);

    String maskedNumber = CNUserCard.maskCard(card.getCardNumber());
    title.setText(maskedNumber);
    if (card == androidPayCard) {
      subtitle.setText(card.getCardHolderName());
    } else {
      subtitle.setText(String.format(Locale.US, "Exp. %s", card.getExpirationDate()));
    }
    svgView.setSvg(card.getSvg());

    if (card.getCnID() == getSelectedCNId()) {
      title.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
    }
  }

  @Override
  protected void onSubmit() {
    ccModal = new CreditCardModal();
    // Adding starts from an empty CNUserCard; the title and listener are set after show is called.
    ccModal.setCreditCard(new CNUserCard());
    ccModal.show(getSupportFragmentManager(), ADD_CARD);
    ccModal.setTitle(getResources().getString(R.string.cc_modal_title));
    ccModal.setOnConfirmListener(onConfirmCallback);
  }

  @Override
  protected void onSelected(CNIdData data) {

    // Choosing the Android Pay row opens the wallet change flow instead of selecting it locally.
    if (data == androidPayCard) {
      // pick maskedWallet
      androidPay.changeMaskedWallet(googleTransactionId, "", this);
    } else {
      // TRIGGER SELECT AND UPDATE USER CART
      user.setSelectedCard((CNUserCard) data);
      View view = getItemByTag(data);
      if (view != null) {
        CNTextView title = (CNTextView) view.findViewById(R.id.pm_item_title);
        title.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_BOLD);
        // LOOP OVER THE REST AND UNSELECT THEM
        for (int i = 0; i < items.getChildCount(); i++) {
          View item = items.getChildAt(i);
          if (item != null && item != view) {
            CNTextView t = (CNTextView) item.findViewById(R.id.pm_item_title);
            if (t != null) t.setCustomTypeface(CustomFonts.BERNINASANS_CONDENSED_REGULAR);
          }
        }
        CNIcon icon = (CNIcon) view.findViewById(R.id.ac_item_icon);
        icon.setIcon(Icon.CHECK);
      }

      super.onSelected(data);
    }
  }

  @Override
  protected void onDelete(CNIdData data) {
    // The Android Pay row cannot be deleted. For saved cards the modal is never shown; it only
    // carries the card flagged for deletion into the submit.
    if (data != androidPayCard) {
      ccModal = new CreditCardModal();
      data.setIsDelete(true);
      ccModal.setCreditCard((CNUserCard) data);
      ccModal.isDelete(true);
      submitData(new CNUpdateTransport(user, ccModal.getCreditCard()));
    }
  }

  @Override
  protected void onEdit(CNIdData data) {
    if (data == androidPayCard) {
      // pick maskedWallet
      androidPay.changeMaskedWallet(googleTransactionId, "", this);
    } else {
      ccModal = new CreditCardModal();
      ccModal.setCreditCard((CNUserCard) data);
      ccModal.show(getSupportFragmentManager(), ADD_CARD);
      ccModal.setTitle(getResources().getString(R.string.cc_modal_title));
      ccModal.setOnConfirmListener(onConfirmCallback);
    }
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void onSubmitSuccess() {

    // The submitted card comes back from the transport. Its row is looked up by id before the
    // model changes, because a deleted card's id is needed to find the view.
    CNUserCard data = (CNUserCard) transport.getData();
    View view = itemsFindViewById(data.getCnID());

    if (!data.getIsDelete()) {
      // A known card has its row's tag, the model and the row display replaced. A new card is
      // added, gets a row and becomes selected.
      if (user.hasCard(data)) {
        view.setTag(data);
        user.updateCard(data);
        updateCardView(data, view);
        ccModal.dismiss();
      } else {

        user.addCard(data);
        createCardView(data);
        onSelected(data);
        ccModal.dismiss();
      }
    } else {

      // Deleting the selected card selects the card before it, or clears the selection when it was
      // first. For example, at index 2 the card at index 1 is selected.
      if (getSelectedCNId() == data.getCnID()) {
        // GET THE VIEW TO THE LEFT AND SELECT IT
        int index = user.getCardIndex(data);
        if (index > 0) {
          index--;
          CNUserCard card = user.getCardAtIndex(index);
          onSelected(card);
        } else {
          user.setSelectedCard(null);
        }
      }

      // Removed from the model only after the neighbour lookup, since getCardIndex needs the card
      // still in the list.
      user.deleteCard(data);

      // on delete, remove the view from the list.
      ViewGroup parent = (ViewGroup) view.getParent();
      parent.removeView(view);
    }
  }

  @Override
  protected int getSelectedCNId() {
    return user.getSelectedCardId();
  }

  @Override
  protected boolean handleValidationErrors(final CNUpdateTransport transport) {
    // handleErrors in the CC modal.
    if (transport.hasAnyError("card_type", "number", "cvv", "expiration_date", "zip")) {
      CNUserCard oldData = ccModal.getCreditCard();
      ccModal = new CreditCardModal();
      ccModal.setCreditCard(oldData);
      ccModal.show(getSupportFragmentManager(), ADD_CARD);
      ccModal.setTitle(getResources().getString(R.string.cc_modal_title));
      ccModal.setOnConfirmListener(onConfirmCallback);
      ccModal.onReady(new SimpleCallback() {
        @Override
        public void call() {
          ccModal.handleValidationErrors(transport);
        }
      });
      return true;
    }
    return false;
  }

  @Override
  public void success(JSONObject data) {
    try {
      // check initial availability
      if (data.has("isReadyToPay") && data.getBoolean("isReadyToPay")) {
        // check for preauth
        androidPay.checkForPreAuth(this);
      } else if (data.has("isPreauthorized")) {
        if (data.getBoolean("isPreauthorized")) {
          // preAuth True
          loadMaskedWallet();
        } else {
          showAndroidPayButton();
        }
      } else if (data.has("googleTransactionId")) {
        // From MaskedWallet
        showAndroidPayDetails(data);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The card number is the first payment description, its type is derived from that text, and the
   * wallet email becomes the holder name. If a wallet card already existed, its row is retagged
   * and refreshed instead of adding a second one. Any exception logs and skips the remaining
   * steps.
   */
  private void showAndroidPayDetails(JSONObject data) {
    maskeWalletJSON = data;
    Log.i("AndroidPay MW: ", data.toString());
    try {
      boolean showSelected = androidPayCard != null;
      androidPayCard = new CNUserCard();
      googleTransactionId = maskeWalletJSON.getString("googleTransactionId");

      JSONArray cardArray = maskeWalletJSON.getJSONArray("paymentDescriptions");

      String cardNumber = cardArray.getString(0);
      androidPayCard.setCardNumber(cardNumber);

      CNUserCard.CreditCardType type = CNUserCard.CreditCardType.getCardByNames(cardNumber);
      androidPayCard.setCardType(type.getValue());

      androidPayCard.setCnID(ANDROID_PAY);

      // set email
      androidPayCard.setCardHolderName(maskeWalletJSON.getString("email"));
      hideAndroidPayButton();

      if (showSelected) {
        View view = itemsFindViewById(ANDROID_PAY);
        view.setTag(androidPayCard);
        updateCardView(androidPayCard, view);
      } else {
        createCardView(androidPayCard);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void error(JSONObject data) {
    // Both error overloads show the same dialog and log the payload.
    MessageDialog.show(this, "AndroidPay unavailable: " + data, "AndroidPay Issue");
    Log.e("AndroidPay", data.toString());
  }

  @Override
  public void error(String message) {
    MessageDialog.show(this, "AndroidPay unavailable: " + message, "AndroidPay Issue");
    Log.e("AndroidPay", message);
  }

  private void showAndroidPayButton() {
    // Only acts while the button is GONE, so the tactile setup and listener are applied once per
    // showing.
    if (androidPayButton.getVisibility() == View.GONE) {
      androidPayButton.setVisibility(View.VISIBLE);
      TactileUtil.setupTactileButton(androidPayButton, androidPayButton, TactileColors.HIT_LIGHT, true, true, true, true);
      androidPayButton.setClickable(true);
      androidPayButton.setOnClickListener(this);
    }
  }

  public void hideAndroidPayButton() {
    if (androidPayButton.getVisibility() == View.VISIBLE) {
      androidPayButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Without a transaction id a wallet is loaded; otherwise the existing one is changed.
    if (v == androidPayButton) {
      // if maskedWallet is null

      if (googleTransactionId == null) {
        loadMaskedWallet();
      } else {
        androidPay.changeMaskedWallet(googleTransactionId, "", this);
      }

    }
  }

  private void loadMaskedWallet() {
  }

  @Override
  public String getScreenName() {
    return "payment_method_screen";
  }

}
