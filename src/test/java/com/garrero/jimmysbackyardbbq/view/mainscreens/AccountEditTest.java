/*
 * Drives the address book, phone book and payment-method screens under Robolectric for a newly
 * signed-up user, and checks both the rows the screens show and what the server then holds. Each
 * test opens its screen by clicking a row of the account settings list and building the activity
 * that click started. Private helpers tap the add button, pass a typed address through the
 * autocomplete screen's activity result, or fill the card form. Every confirm that sends a request
 * is followed by waitForServer, or assertions would run while the loading dialog is still up. The
 * last test drives AndroidPay directly, with no account screen.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.confirm;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.confirmButton;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.field;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.follow;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.message;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.modal;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.serverAccount;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.settingsItem;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.showsError;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.typeIn;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.waitForServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.googlewallet.AndroidPay;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.CreditCardAddressModal;
import com.garrero.jimmysbackyardbbq.view.modal.CreditCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.modal.PhoneModal;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.Wallet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {

    /**
     * Address of the account made in setUp; serverAccount needs it to log in and read back what
     * the server saved.
     */
    private String email;
    /**
     * The credentials controller's user object; tests read its selected address and card to see
     * what a row click changed.
     */
    private CNUser user;

    @Before
    public void setUp() {
        // The app is started before signUp, which creates the account through the app's
        // credentials controller and leaves the app signed in, so every test begins logged in to a
        // new account.
        AppTestSupport.startApp();
        email = AccountScreens.signUp();
        user = AppCredentialsController.getInstance().getUser();
    }

    /** Opens an account screen from the settings list. */
    private static <T extends Activity> T openFromSettings(int item, Class<T> screen) {
        // A fresh settings screen is built on each call. The row click only records the started
        // intent, and follow checks that intent's class and builds the activity, so the returned
        // screen is already set up.
        AccountSettingsActivity settings = AccountScreens.start(AccountSettingsActivity.class, new Intent()).get();
        settingsItem(settings, item).performClick();
        return follow(settings, screen).get();
    }

    private static void tapAdd(BaseAccountEditActivity screen) {
        // The 300 ms idle after the click lets posted work and animations run, so the modal or
        // activity the tap starts exists before the caller looks for it.
        screen.findViewById(R.id.ac_add_button_wrapper).performClick();
        AccountScreens.idle(300);
    }

    /** Switches between select and edit mode (the title bar's right button). */
    private static void toggleEditMode(BaseAccountEditActivity screen) {
        // In edit mode a row click opens that row's form instead of selecting it, which the
        // address and phone tests rely on.
        screen.findViewById(R.id.base_right_button).performClick();
    }

    private static ViewGroup items(Activity screen) {
        // Rows of the current list; tests count its children and read row texts from it.
        return (ViewGroup) screen.findViewById(R.id.ac_items);
    }

    private static String text(View view, int id) {
        // The cast is unchecked, so id must name a TextView inside view; an id not found there
        // gives a NullPointerException.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types an address into the autocomplete screen the address book starts, and hands the place back. */
    private static AddressModal pickAddress(AddressBookActivity book, String address) {
        tapAdd(book);
        // In the address book the add button starts the autocomplete screen for a result instead
        // of opening a form; the recorded request holds the intent that must be replayed.
        ShadowActivity.IntentForResult request = shadowOf(book).getNextStartedActivityForResult();
        AddressAutocompleteActivity autocomplete =
                AccountScreens.start(AddressAutocompleteActivity.class, request.intent).get();
        EditText search = (EditText) autocomplete.findViewById(R.id.places_autocomplete_search_input);
        search.setText(address);
        // Submitting a search is expected to finish the autocomplete screen at once, which the
        // assertion checks.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(autocomplete.isFinishing());
        // Activities built separately do not pass results to each other here, so the
        // autocomplete's result code and intent are handed to the book by hand; the book then
        // opens an AddressModal filled from the chosen place.
        shadowOf(book).receiveResult(request.intent, shadowOf(autocomplete).getResultCode(),
                shadowOf(autocomplete).getResultIntent());
        AccountScreens.idle(300);
        return modal(book, AddressModal.class);
    }

    private static CreditCardModal fillCard(PaymentMethodActivity cards, String number, String expiry) {
        // The form is left unconfirmed so callers can check validation first. CVC and zip are
        // fixed, and expiry is typed as MMYY digits, e.g. 1230 is listed as Exp. 12/30.
        tapAdd(cards);
        CreditCardModal form = modal(cards, CreditCardModal.class);
        typeIn(form, R.id.mc_cardnumber, number);
        typeIn(form, R.id.mc_exp, expiry);
        typeIn(form, R.id.mc_cvc, "123");
        typeIn(form, R.id.mc_zip, "78704");
        AccountScreens.idle(300);
        return form;
    }

    @Test
    public void addSelectAndEditAddresses() throws Exception {
        AddressBookActivity book = openFromSettings(R.string.as_address_book, AddressBookActivity.class);
        // Only the street part of the place lands in the first address line, 1600 S Congress Ave,
        // as the next assertion checks.
        AddressModal form = pickAddress(book, "1600 S Congress Ave, Austin, TX 78704, USA");
        assertEquals("1600 S Congress Ave", field(form, R.id.ma_address).getText().toString());
        typeIn(form, R.id.ma_address_line2, "Apt 2");
        confirm(form);
        waitForServer(book);
        // The second address is saved with no second line; being saved last, it becomes the
        // selected address.
        confirm(pickAddress(book, "2306 E Cesar Chavez St, Austin, TX 78702, USA"));
        waitForServer(book);

        // Rows keep save order, so Congress is first. Its title joins both address lines and its
        // subtitle is city, state and zip.
        assertEquals(2, items(book).getChildCount());
        View congress = items(book).getChildAt(0);
        assertEquals("1600 S Congress Ave Apt 2", text(congress, R.id.ab_item_title));
        assertEquals("Austin, TX 78704", text(congress, R.id.ab_item_subtitle));
        assertEquals("2306 E Cesar Chavez St", user.getSelectedAddress().getStreetAddress1());

        // Outside edit mode a row click selects the address at once, with no server wait.
        congress.performClick();
        assertEquals("1600 S Congress Ave", user.getSelectedAddress().getStreetAddress1());

        // After the toggle the same row opens its form for editing. The later assertion reads the
        // same congress view object, so the row must be updated in place, not replaced.
        toggleEditMode(book);
        congress.performClick();
        AccountScreens.idle(300);
        form = modal(book, AddressModal.class);
        typeIn(form, R.id.ma_address_line2, "Suite 5");
        confirm(form);
        waitForServer(book);
        assertEquals("1600 S Congress Ave Suite 5", text(congress, R.id.ab_item_title));

        // The server keeps the edit in the first slot and adds no third address.
        JSONArray saved = serverAccount(email).getJSONObject("delivery").getJSONArray("addresses");
        assertEquals(2, saved.length());
        assertEquals("Suite 5", saved.getJSONObject(0).getString("street_address2"));
    }

    @Test
    public void serverFieldErrorsShowInTheAddressForm() {
        AddressBookActivity book = openFromSettings(R.string.as_address_book, AddressBookActivity.class);
        // The zip 7870 has only four digits. Once the server answers, the form stays open with
        // just the zip field in the error colour, and no row is added.
        AddressModal form = pickAddress(book, "1600 S Congress Ave, Austin, TX 7870, USA");
        confirm(form);
        waitForServer(book);

        assertTrue(form.isAdded());
        assertTrue(showsError(field(form, R.id.ma_zip)));
        assertFalse(showsError(field(form, R.id.ma_city)));
        assertEquals(0, items(book).getChildCount());
    }

    @Test
    public void addressFormsRestoredWithoutTheirAddressStillOpen() {
        AddressBookActivity book = openFromSettings(R.string.as_address_book, AddressBookActivity.class);
        // as the system brings open forms back after the screen was recreated: made anew, nothing set
        AddressModal form = new AddressModal();
        // Neither form has an address set before it is shown, like a form the system recreates;
        // both dialogs must still be showing once the looper runs.
        form.show(book.getSupportFragmentManager(), "address");
        CreditCardAddressModal cardForm = new CreditCardAddressModal();
        cardForm.show(book.getSupportFragmentManager(), "card address");
        AccountScreens.idle(300);
        assertTrue(form.getDialog().isShowing());
        assertTrue(cardForm.getDialog().isShowing());
    }

    @Test
    public void addAndChangeThePhoneNumber() throws Exception {
        PhoneBookActivity phones = openFromSettings(R.string.as_phone_book, PhoneBookActivity.class);
        tapAdd(phones);
        PhoneModal form = modal(phones, PhoneModal.class);
        // Nine digits: the form answers with a message dialog before any request is sent, and
        // stays open after OK for another try.
        typeIn(form, R.id.mp_phone, "512555010");
        confirm(form);
        MessageDialog tooShort = modal(phones, MessageDialog.class);
        assertEquals("Phone number must be 10 characters", message(tooShort));
        confirm(tooShort);
        // Ten digits pass and are sent; the row formats them as (512) 555-0100.
        typeIn(form, R.id.mp_phone, "5125550100");
        confirm(form);
        waitForServer(phones);

        assertEquals(1, items(phones).getChildCount());
        View phone = items(phones).getChildAt(0);
        assertEquals("(512) 555-0100", text(phone, R.id.pb_item_title));
        // Once one phone is saved the add button is hidden, so the number is changed through edit
        // mode instead.
        assertEquals(View.GONE, phones.findViewById(R.id.ac_add_button_wrapper).getVisibility());

        toggleEditMode(phones);
        phone.performClick();
        AccountScreens.idle(300);
        form = modal(phones, PhoneModal.class);
        typeIn(form, R.id.mp_phone, "5125550199");
        confirm(form);
        waitForServer(phones);

        assertEquals("(512) 555-0199", text(phone, R.id.pb_item_title));
        // The server stores the bare digits, not the formatted row text.
        assertEquals("5125550199", serverAccount(email).getJSONObject("phone").getString("number"));
    }

    @Test
    public void addAndSelectCards() throws Exception {
        PaymentMethodActivity cards = openFromSettings(R.string.as_payment_methods, PaymentMethodActivity.class);
        // The first card ends in 4242 (the row the test calls visa) and expires 1230; the second
        // ends in 4444 and expires 0631.
        confirm(fillCard(cards, "4242424242424242", "1230"));
        waitForServer(cards);
        confirm(fillCard(cards, "5555555555554444", "0631"));
        waitForServer(cards);

        assertEquals(2, items(cards).getChildCount());
        View visa = items(cards).getChildAt(0);
        assertTrue(text(visa, R.id.pm_item_title).endsWith("4242"));
        assertEquals("Exp. 12/30", text(visa, R.id.pm_item_subtitle));
        // The card saved last is selected until a row is clicked.
        assertTrue(user.getSelectedCard().getCardNumber().endsWith("4444"));

        visa.performClick();
        assertTrue(user.getSelectedCard().getCardNumber().endsWith("4242"));
        // Both cards reach the server whichever one is selected.
        assertEquals(2, serverAccount(email).getJSONObject("billing").getJSONArray("cards").length());
    }

    @Test
    public void cardNumberAndExpiryAreCheckedBeforeSending() {
        PaymentMethodActivity cards = openFromSettings(R.string.as_payment_methods, PaymentMethodActivity.class);
        // The number differs from the valid one only in its last digit, so the check-digit test
        // fails on the device. The field shows an error and confirm is not clickable.
        CreditCardModal form = fillCard(cards, "4242424242424241", "1230");
        assertTrue(showsError(field(form, R.id.mc_cardnumber)));
        assertFalse(confirmButton(form).isClickable());

        typeIn(form, R.id.mc_cardnumber, "4242424242424242");
        // With a good number, a one-digit expiry is still incomplete and keeps confirm disabled.
        typeIn(form, R.id.mc_exp, "1");
        AccountScreens.idle(300);
        assertFalse(confirmButton(form).isClickable());

        typeIn(form, R.id.mc_exp, "1230");
        AccountScreens.idle(300);
        assertTrue(confirmButton(form).isClickable());
        // Confirm became clickable but was never tapped, so no loading dialog is up and no row
        // exists.
        assertNull(modal(cards, LoadingDialog.class));
        assertEquals(0, items(cards).getChildCount());
    }

    @Test
    public void serverErrorsReopenTheCardForm() {
        PaymentMethodActivity cards = openFromSettings(R.string.as_payment_methods, PaymentMethodActivity.class);
        // Expiry 0120 passes the on-device format check, so the request goes out; the server's
        // refusal is expected to land on the expiry field.
        CreditCardModal form = fillCard(cards, "4242424242424242", "0120");
        confirm(form);
        waitForServer(cards);
        // The extra idle lets the screen show the reopened form after the loading dialog closes.
        AccountScreens.idle(300);

        CreditCardModal reopened = modal(cards, CreditCardModal.class);
        // The screen shows a new CreditCardModal rather than the old one, filled with the typed
        // expiry as 01/20 and marked as an error.
        assertNotSame(form, reopened);
        assertEquals("01/20", field(reopened, R.id.mc_exp).getText().toString());
        assertTrue(showsError(field(reopened, R.id.mc_exp)));
        assertEquals(0, items(cards).getChildCount());
    }

    @Test
    public void androidPayAsksTheBillingStandInWhichAnswersUnpaid() {
        PaymentMethodActivity cards = openFromSettings(R.string.as_payment_methods, PaymentMethodActivity.class);
        AccountScreens.idle(300);
        // With the wallet not ready, the Android Pay button stays hidden and no row or message
        // dialog appears.
        assertEquals(View.GONE, cards.findViewById(R.id.ac_androidpay_button_wrapper).getVisibility());
        assertEquals(0, items(cards).getChildCount());
        assertNull(modal(cards, MessageDialog.class));

        // a wallet that is ready answers the pre-authorisation check through the screen's activity result
        Wallet.setReadyForTests(true);
        // The ready flag is set through a static call, so finally resets it even if an assertion
        // fails.
        try {
            cards = openFromSettings(R.string.as_payment_methods, PaymentMethodActivity.class);
            AccountScreens.idle(300);
            // Even with a ready wallet, no card row and no message dialog appear.
            assertEquals(0, items(cards).getChildCount());
            assertNull(modal(cards, MessageDialog.class));
        } finally {
            Wallet.setReadyForTests(false);
        }
    }

    @Test
    public void fullWalletHandsOnTheGatewayTokenItself() throws Exception {
        // A one-element array lets the anonymous callback hand out the message. If only an error
        // callback runs it stays null, and the last assertion fails with a NullPointerException.
        final JSONObject[] answer = new JSONObject[1];
        // AndroidPay needs only a set-up plain activity here, not an app screen.
        AndroidPay pay = new AndroidPay(Robolectric.buildActivity(Activity.class).setup().get());
        pay.loadFullWallet(null, new AndroidPay.CallbackContext() {
            @Override
            public void success(JSONObject message) {
                answer[0] = message;
            }

            @Override
            public void error(JSONObject message) {
            }

            @Override
            public void error(String message) {
            }
        });
        // the wallet's full wallet result (REQUEST_CODE_FULL___WALLET)
        pay.onActivityResult(5673465, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.wallet.EXTRA_FULL_WALLET",
                new FullWallet("g-1", "m-1", null, email, null, null, null, null, new PaymentMethodToken(1, "{\"id\":\"tok_visa\"}"))));
        // The token string given to PaymentMethodToken comes back unchanged under
        // rawPaymentMethodToken.
        assertEquals("{\"id\":\"tok_visa\"}", answer[0].getString("rawPaymentMethodToken"));
    }
}
