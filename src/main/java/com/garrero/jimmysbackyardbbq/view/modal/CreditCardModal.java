/*
 * Dialog for entering or editing a credit card's number, expiry date, security code and postal
 * code. onCreateDialog inflates the form and fills it from a card given through setCreditCard, or
 * creates an empty one. It also attaches text watchers that reformat each field as it is typed and
 * move focus to the next field once one is full. The card is shared state: the number watcher and
 * isValid write into it, and onConfirm copies every cleaned field into it before the base class
 * confirms. Sizing waits for the layout module, after which a callback registered with onReady
 * runs. handleValidationErrors maps error keys in a transport onto the matching inputs.
 */
package com.garrero.jimmysbackyardbbq.view.modal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.config.ConfigKeys;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.util.Luhn;
import com.garrero.jimmysbackyardbbq.util.SimpleCallback;
import com.garrero.jimmysbackyardbbq.view.customdraw.SvgView;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.module.LayoutModule;

public class CreditCardModal extends BaseModal {
    /**
     * Ratios passed to the layout module; the two dimension values go together into
     * layoutHeightFromWidthAspectRatio for the card image.
     */
    private static final float CARD_HEIGHT = 0.7017544f;
    private static final float CARD_WIDTH = 0.1828125f;
    private static final float CARD_RIGHT_MARGIN = 0.0328125f;
    private static final int CVV_MIN_CHARS = 3;
    private static final int CVV_AMEX_CHARS = 4;
    /**
     * Expiry counts as filled at four characters and is capped at five, the length of a formatted
     * value such as 12/25.
     */
    private static final int EXP_MIN_CHARS = 4;
    private static final int EXP_MAX_CHARS = 5;
    /**
     * Per-country postal code limits; setCountry copies one pair into zipMin and zipMax, which the
     * zip watcher and zipIsFilled read.
     */
    private static final int ZIP_US_MIN = 5;
    private static final int ZIP_US_MAX = 5;
    private static final int ZIP_CAN_MIN = 6;
    private static final int ZIP_CAN_MAX = 6;

    private CNUserCard card;
    private CNEditText cardNumberView;
    private CNEditText expiryView;
    private CNEditText cvcView;
    private CNEditText zipView;
    private SvgView svgView;
    /**
     * Holds one pending callback from onReady until layout completes; after that, isReady makes
     * onReady run callbacks immediately.
     */
    private SimpleCallback onReadyCallback;
    private boolean isReady = false;
    private boolean isDelete = false;
    /**
     * US limits are the default and stay in place when the restaurant country is neither USA nor
     * CAN.
     */
    private int zipMax = ZIP_US_MAX;
    private int zipMin = ZIP_US_MIN;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // super must run first, because title and content, used below, belong to the dialog it
        // builds.
        Dialog d = super.onCreateDialog(savedInstanceState);
        titleErrorText = getResources().getString(R.string.modal_c_error);
        title.setText(R.string.modal_c_title);
        setYesNoButtons(getResources().getString(R.string.modal_save), getResources().getString(R.string.modal_cancel));

        LayoutInflater inflator = getActivity().getLayoutInflater();
        inflator.inflate(R.layout.modal_card_form, content);


        cardNumberView = (CNEditText) content.findViewById(R.id.mc_cardnumber);
        svgView = (SvgView) content.findViewById(R.id.mc_card_image);
        expiryView = (CNEditText) content.findViewById(R.id.mc_exp);
        cvcView = (CNEditText) content.findViewById(R.id.mc_cvc);
        zipView = (CNEditText) content.findViewById(R.id.mc_zip);

        // A card set before the dialog is shown prefills the form; otherwise an empty card backs
        // the number watcher and onConfirm, which both write into it.
        if (card != null) {
            svgView.setSvg(card.getSvg());
            expiryView.setText(card.getExpirationDate());
            cvcView.setText(card.getSecurityCode());
            cardNumberView.setText(formatCC(card.getCardNumber()));
            zipView.setText(card.getZip());
        } else {
            card = new CNUserCard();
        }
        // Must follow the findViewById calls, because it configures zipView.
        setCountry(GarreRoApplication.getRestaurantCountry());

        View expGroup = content.findViewById(R.id.modal_card_exp_group);
        View cvcGroup = content.findViewById(R.id.modal_card_cvc_group);
        View zipGroup = content.findViewById(R.id.modal_card_zip_group);

        // Tapping anywhere in a field group focuses its input and opens the soft keyboard.
        expGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expiryView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(expiryView, 0);
            }
        });
        cvcGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvcView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(cvcView, 0);
            }
        });
        zipGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(zipView, 0);
            }
        });

        cardNumberView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below fires this watcher again synchronously; the flag makes that
                // nested call return at once.
                if (ignoreCall) {
                    return;
                }
                ignoreCall = true;
                String cleaned = formatCC(s.toString());
                // 19 is the length of sixteen digits in four groups, as in 4111 1111 1111 1111 (16
                // digits plus 3 spaces); anything longer is cut.
                String trimmed = cleaned.length() > 19 ? cleaned.substring(0, 19) : cleaned;
                cardNumberView.setText(trimmed);
                cardNumberView.setSelection(trimmed.length());
                ignoreCall = false;
                // The card stores the spaced text, and the max length and image are read from the
                // card only after it receives the new number.
                card.setCardNumber(trimmed);
                int cardMaxLength = card.getCardMaxLength();
                String cardNumber = card.getCardNumber().replace(" ", "");

                //handle auto advance and img swap
                svgView.setSvg(card.getSvg());
                // Nothing happens until the digit count reaches the card's maximum, or when no
                // maximum is known (0 or less). At full length a failed Luhn check flags the
                // number, and focus moves to expiry only if expiry is still empty.
                if (cardMaxLength <= 0 || cardNumber.length() < cardMaxLength) {
                } else {
                    if (!Luhn.Check(cardNumber)) {
                        showCreditCardNumberError();
                    }
                    if (expiryView.getText().toString().length() == 0) {
                        expiryView.requestFocus();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        expiryView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void afterTextChanged(Editable s) {

                if (ignoreCall) return;
                ignoreCall = true;

                // Slashes are stripped and one is reinserted after the second character. So 1225
                // becomes 12/25, and 12/253 becomes 12/253 and is then trimmed to 12/25.
                String cleaned = s.toString();
                String formatted = "";
                cleaned = cleaned.replaceAll("/", "");
                // inserts "/" after the second character.
                for (int i = 0; i < cleaned.length(); i++) {
                    if (i == 2) formatted = formatted + "/";
                    formatted = formatted + cleaned.substring(i, i + 1);
                }

                // trims the formatted string to EXP_MAX_CHARS
                formatted = (formatted.length() > EXP_MAX_CHARS) ?
                        formatted.substring(0, EXP_MAX_CHARS) : formatted;

                expiryView.setText(formatted);
                expiryView.setSelection(formatted.length());

                //handle auto advance
                if (formatted.length() >= EXP_MAX_CHARS && cvcView.getText().toString().length() == 0) {
                    cvcView.requestFocus();
                }

                ignoreCall = false;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        cvcView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void afterTextChanged(Editable s) {

                if (ignoreCall) return;
                ignoreCall = true;

                String text = s.toString();
                // Writing the same text back only moves the cursor to the end; the flag blocks the
                // re-entry this causes.
                cvcView.setText(text);
                cvcView.setSelection(text.length());

                //handle auto advance
                if (card.isAmex() && text.length() >= CVV_AMEX_CHARS || !card.isAmex() && text.length() >= CVV_MIN_CHARS) {
                    // Reached when an Amex code has four characters or any other card's code has
                    // three, since && binds before ||.
                    zipView.requestFocus();
                }

                ignoreCall = false;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        zipView.addTextChangedListener(new TextWatcher() {
            private boolean ignoreCall = false;

            @Override
            public void afterTextChanged(Editable s) {

                if (ignoreCall) return;
                ignoreCall = true;

                String text = s.toString();

                // A space after the first character raises the length cap by one, so a spaced code
                // such as A1A 1A1 fits six characters plus the space; a space at index 0 does not
                // count.
                Boolean has_space = (text.indexOf(" ") > 0) ? true : false;

                if (has_space) {
                    zipView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zipMax + 1)});
                } else {
                    zipView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(zipMax)});
                }

                ignoreCall = false;

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // The field, margin and image sizing below runs only once the layout module signals that
        // it is ready; the fractions are passed to it as they stand.
        final LayoutModule m = getLayoutModule();
        m.onReady(new SimpleCallback() {
            @Override
            public void call() {
                prepareField(cardNumberView, true);
                prepareField(expiryView, false);
                prepareField(cvcView, false);
                prepareField(zipView, false);

                m.layoutTextSize(expiryView, FIELD_TEXT_RATIO);
                m.layoutTextSize(cvcView, FIELD_TEXT_RATIO);
                m.layoutTextSize(zipView, FIELD_TEXT_RATIO);

                m.layoutHeight(R.id.modal_card_exp_group, FIELD_HEIGHT_RATIO);
                m.layoutHeight(R.id.modal_card_cvc_group, FIELD_HEIGHT_RATIO);
                m.layoutHeight(R.id.modal_card_zip_group, FIELD_HEIGHT_RATIO);
                m.layoutMarginHeight(R.id.modal_card_exp_group, FIELD_MARGIN_HEIGHT);
                m.layoutMarginHeight(R.id.modal_card_cvc_group, FIELD_MARGIN_HEIGHT);
                m.layoutMarginHeight(R.id.modal_card_zip_group, FIELD_MARGIN_HEIGHT);

                m.layoutMarginRight(svgView, CARD_RIGHT_MARGIN);
                m.layoutMarginRight(R.id.modal_card_exp_group, 0.01640625f);
                m.layoutMarginLeft(R.id.modal_card_cvc_group, 0.01640625f);
                m.layoutMarginRight(R.id.modal_card_cvc_group, 0.01640625f);
                m.layoutMarginLeft(R.id.modal_card_zip_group, 0.01640625f);

                m.layoutHeightFromWidthAspectRatio(svgView, CARD_HEIGHT, CARD_WIDTH);

                // Runs a callback saved by an earlier onReady call, then marks the dialog ready so
                // later onReady calls run immediately.
                if (onReadyCallback != null) {
                    onReadyCallback.call();
                }
                isReady = true;
            }
        });

        return d;
    }

    @Override
    public void onResume() {
        // Only an empty number field is auto-focused. The Handler posts to the current thread's
        // looper after 500 ms, and the getActivity check skips the focus if the dialog has been
        // detached meanwhile.
        if (cardNumberView.getText().length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) startEditingCardNumber();
                }
            }, 500);

        }
        super.onResume();
    }

    /**
     * Only USA and CAN are handled; any other country keeps the layout's hint and input type and
     * the US limits from the field initializers.
     */
    private void setCountry(ConfigKeys.Country country) {
        if (country.equals(ConfigKeys.Country.USA)) {
            zipView.setHint(R.string.modal_a_zipcode);
            zipView.setInputType(InputType.TYPE_CLASS_NUMBER);
            zipMax = ZIP_US_MAX;
            zipMin = ZIP_US_MIN;
        } else if (country.equals(ConfigKeys.Country.CAN)) {
            zipView.setHint(R.string.modal_a_postalcode);
            zipView.setInputType(InputType.TYPE_CLASS_TEXT);
            zipMax = ZIP_CAN_MAX;
            zipMin = ZIP_CAN_MIN;
        }
    }

    private void startEditingCardNumber() {
        cardNumberView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(cardNumberView, 0);
    }

    /**
     * Spaces are removed and reinserted in groups: Amex as 4-6-rest (378282246310005 becomes 3782
     * 822463 10005), others as 4-4-4-rest (41111111 becomes 4111 1111). Four or fewer digits stay
     * ungrouped.
     */
    private String formatCC(String unformattedCC) {
        //card formatting
        String result = unformattedCC.toString().replaceAll(" ", "");
        if (card.isAmex()) {
            if (result.length() > 10)
                result = String.format("%s %s %s", result.substring(0, 4), result.substring(4, 10), result.substring(10, result.length()));
            else if (result.length() > 4)
                result = String.format("%s %s", result.substring(0, 4), result.substring(4, result.length()));
        } else {
            if (result.length() > 12)
                result = String.format("%s %s %s %s", result.substring(0, 4), result.substring(4, 8), result.substring(8, 12), result.substring(12, result.length()));
            else if (result.length() > 8)
                result = String.format("%s %s %s", result.substring(0, 4), result.substring(4, 8), result.substring(8, result.length()));
            else if (result.length() > 4)
                result = String.format("%s %s", result.substring(0, 4), result.substring(4, result.length()));
        }
        return result;
    }

    @Override
    protected boolean isValid() {

        // Every check must pass; cardIsFilled also writes the current number into the card as it
        // runs.
        return super.isValid() && cardIsFilled() && expIsFilled() && zipIsFilled();
    }

    private boolean expIsFilled() {
        return expiryView.getText().length() >= EXP_MIN_CHARS;
    }

    private boolean zipIsFilled() {
        // Spaces are ignored, so a six-character code typed with a space still counts as six.
        String zip = zipView.getText().toString().replaceAll(" ", "");
        return zip.length() >= zipMin;
    }

    private boolean cardIsFilled() {
        // The number is stored with its spaces here; onConfirm later replaces it with a space-free
        // copy.
        card.setCardNumber(cardNumberView.getText().toString());
        return card.isCardNumberLengthValid();
    }

    public void showExpiryError() {
        expiryView.showError();
    }

    public void showCvcError() {
        cvcView.showError();
    }

    public void showCreditCardNumberError() {
        cardNumberView.showError();
    }

    public void showZipError() {
        zipView.showError();
    }

    /**
     * Must be called before the dialog is created for the form to be prefilled; a later call only
     * replaces the object that the watchers and onConfirm write into.
     */
    public void setCreditCard(CNUserCard card) {
        this.card = card;
    }

    public CNUserCard getCreditCard() {
        return card;
    }

    @Override
    protected void onConfirm() {
        // Number and zip lose all spaces before being stored; expiry keeps its slash.
        card.setCardNumber(cardNumberView.getText().toString().replace(" ", "").trim());
        card.setExpirationDate(expiryView.getText().toString().trim());
        card.setSecurityCode(cvcView.getText().toString().trim());
        card.setZip(zipView.getText().toString().replaceAll(" ", "").trim());
        super.onConfirm();
    }

    /**
     * If layout has finished, the callback runs now; otherwise it replaces any earlier pending
     * callback, so only the latest one runs.
     */
    public void onReady(SimpleCallback callback) {
        if (isReady) {
            callback.call();
        } else {
            onReadyCallback = callback;
        }
    }

    public void handleValidationErrors(CNUpdateTransport transport) {
        // A card_type error shows a not-supported message. The number field is also marked for
        // number errors, or when hasAnyError reports card_type.
        if (transport.hasError("card_type")) {
            new MessageDialog().showMessage(getActivity(), R.string.modal_card_not_supported_msg, R.string.modal_card_not_supported_title);
        }
        if (transport.hasError("number") || transport.hasAnyError("card_type")) {
            showCreditCardNumberError();
        }
        if (transport.hasError("expiration_date")) {
            showExpiryError();
        }
        if (transport.hasError("cvv")) {
            showCvcError();
        }
        if (transport.hasError("zip")) {
            showZipError();
        }
    }

    public void isDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
