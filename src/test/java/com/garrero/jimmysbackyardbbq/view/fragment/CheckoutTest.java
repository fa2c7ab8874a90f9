/*
 * Drives the checkout end to end under Robolectric. Each test starts the app, loads the
 * restaurants for pickup and puts Vinegar Slaw into the cart. It then opens the menu screen's cart
 * drawer and walks the modals that follow the checkout or Google Pay button, using CheckoutScreens
 * to wait for each modal, type into it and tap its last button. Account state such as sign-up,
 * saved card and phone lives in the app's singleton controllers, so each test sets it up before
 * opening the cart. The Wallet hooks are cleared after every test.
 */
package com.garrero.jimmysbackyardbbq.view.fragment;

import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.addToCart;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.checkoutButton;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.confirm;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.confirmButton;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.googlePayButton;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.idle;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.loadRestaurants;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.message;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.openCart;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.saveCardAndPhone;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.signUp;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.text;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.title;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.type;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.until;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseMenuActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.LoginActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MenuActivity;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmGoogleOrderModal;
import com.garrero.jimmysbackyardbbq.view.modal.ConfirmOrderModal;
import com.garrero.jimmysbackyardbbq.view.modal.CreditCardModal;
import com.garrero.jimmysbackyardbbq.view.modal.GenericSessionTimeoutMessage;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.jimmysbackyardbbq.view.modal.OrderConfirmationModal;
import com.garrero.jimmysbackyardbbq.view.modal.PhoneModal;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.Wallet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * Runs before every test in this order: app, then restaurants with the pickup order type, then
     * the item, so each checkout starts with one item in a pickup cart.
     */
    @Before
    public void setUp() {
        CheckoutScreens.startApp();
        loadRestaurants(CNOrderType.PICK_UP);
        addToCart("Vinegar Slaw");
    }

    /** Fills the card form as a user types; returns the form. */
    private static CreditCardModal enterCard(MenuActivity menu, String number) {
        // Waits for the form to appear instead of assuming it is shown. The expiry is typed as
        // 1230 and the form formats it; the half-second idle lets the formatting and the focus
        // moves finish before the caller asserts.
        CreditCardModal card = waitFor(menu, CreditCardModal.class);
        type(card, R.id.mc_cardnumber, number);
        type(card, R.id.mc_exp, "1230");
        type(card, R.id.mc_cvc, "123");
        type(card, R.id.mc_zip, "78704");
        idle(500);
        return card;
    }

    @Test
    public void newCardPhoneAndConfirmationPlaceTheOrder() {
        signUp();
        MenuActivity menu = openCart().get();
        // the billing stand-in answers unpaid: no Google Pay, checkout goes by card
        assertEquals(View.GONE, googlePayButton(menu).getVisibility());
        checkoutButton(menu).performClick();

        CreditCardModal card = waitFor(menu, CreditCardModal.class);
        type(card, R.id.mc_cardnumber, "4242424242424241");
        idle(500);
        // 4242424242424241 fails the Luhn check, so the title turns to Check Card and the confirm
        // button cannot be clicked.
        assertEquals("Check Card", title(card));            // Luhn fails
        assertFalse(confirmButton(card).isClickable());
        card = enterCard(menu, "4242424242424242");
        // The form groups the number in fours and shows the expiry as MM/YY.
        assertEquals("4242 4242 4242 4242", text(card, R.id.mc_cardnumber));
        assertEquals("12/30", text(card, R.id.mc_exp));
        // Once the CVC is complete, the focus has moved to the ZIP field, which takes numbers
        // only. The title is back to Credit Card because the number is now valid.
        assertTrue(card.getDialog().findViewById(R.id.mc_zip).hasFocus());   // CVC complete: on to the ZIP
        TextView zip = (TextView) card.getDialog().findViewById(R.id.mc_zip);
        assertEquals("ZIP Code", zip.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, zip.getInputType());
        assertEquals("Credit Card", title(card));
        confirm(card);

        ConfirmCardModal saved = waitFor(menu, ConfirmCardModal.class);
        // The saved-card confirmation shows the card ending in 4242.
        assertTrue(text(saved, R.id.modal_cp_card_number).endsWith("4242"));
        confirm(saved);

        PhoneModal phone = waitFor(menu, PhoneModal.class);
        type(phone, R.id.mp_phone, "5125550100");
        // The phone field formats the ten digits as (512) 555-0100.
        assertEquals("(512) 555-0100", text(phone, R.id.mp_phone));
        confirm(phone);

        ConfirmOrderModal order = waitFor(menu, ConfirmOrderModal.class);
        confirm(order);

        OrderConfirmationModal done = waitFor(menu, OrderConfirmationModal.class);
        // The cart keeps the id of the placed order, and the confirmation text shows it after
        // Order #.
        String number = menu.getAppCart().getLastOrderID();
        assertTrue(number.length() > 0);
        assertTrue(CheckoutScreens.allText(done.getDialog().getWindow().getDecorView()).contains("Order #" + number));
        confirm(done);
        // Confirming the last modal empties the cart and finishes the menu screen.
        assertTrue(menu.getAppCart().isEmpty());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void signedOutUserSignsInFirstAndPaysWithTheSavedCard() {
        String email = signUp();
        // The account gets a card and a phone before it logs out, so after signing in the checkout
        // needs neither form.
        saveCardAndPhone("4242424242424242");
        AppCredentialsController.getInstance().logout();
        ActivityController<MenuActivity> controller = openCart();
        MenuActivity menu = controller.get();
        checkoutButton(menu).performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        // A signed-out checkout starts LoginActivity with BEFORE_CART_LOGIN set, instead of
        // opening a modal.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(BaseMenuActivity.BEFORE_CART_LOGIN, false));
        // The menu screen is paused and stopped as it would be behind the login screen; the login
        // activity is then built from the same intent.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.login_garrero_wrapper).performClick();
        idle(500);
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(CheckoutScreens.PASSWORD);
        login.findViewById(R.id.login_garrero_wrapper).performClick();
        // The login screen finishing marks a completed sign-in. Restarting the menu screen then
        // carries the checkout on to the saved card.
        until(login::isFinishing);
        controller.restart().start().resume();      // back from the login screen: the checkout goes on

        // the account's card, saved with a valid CVV, is confirmed as it is; the phone is on file too
        ConfirmCardModal saved = waitFor(menu, ConfirmCardModal.class);
        // The number view's parent is the card row, which is tapped below to select the card
        // before confirming.
        TextView savedCard = (TextView) saved.getDialog().findViewById(R.id.modal_cp_card_number);
        assertTrue(savedCard.getText().toString().endsWith("4242"));
        ((View) savedCard.getParent()).performClick();
        confirm(saved);
        confirm(waitFor(menu, ConfirmOrderModal.class));
        waitFor(menu, OrderConfirmationModal.class);
    }

    @Test
    public void declinedCardShowsTheBanksAnswerAndAsksForTheCardAgain() {
        signUp();
        // This number is answered as declined, so the order fails only after its confirmation.
        saveCardAndPhone("4000000000000002");      // declined by the bank in the server's data
        MenuActivity menu = openCart().get();
        checkoutButton(menu).performClick();
        confirm(waitFor(menu, ConfirmCardModal.class));
        confirm(waitFor(menu, ConfirmOrderModal.class));

        MessageDialog declined = waitFor(menu, MessageDialog.class);
        // The bank's answer arrives as a MessageDialog with the invalid-card title and a message
        // containing declined. Confirming it brings back the card form, where a good card places
        // the order.
        assertEquals(menu.getString(R.string.modal_cc_invalid_title), title(declined));
        assertTrue(message(declined), message(declined).contains("declined"));
        confirm(declined);

        CreditCardModal card = enterCard(menu, "4242424242424242");
        confirm(card);
        waitFor(menu, OrderConfirmationModal.class);
    }

    @Test
    public void expiredSessionShowsTheSessionMessage() {
        signUp();
        saveCardAndPhone("4242424242424242");
        MenuActivity menu = openCart().get();
        checkoutButton(menu).performClick();
        confirm(waitFor(menu, ConfirmCardModal.class));
        ConfirmOrderModal order = waitFor(menu, ConfirmOrderModal.class);
        // meanwhile the server has forgotten the session
        AppCredentialsController.getInstance().getUser().getCredentials().setToken("expired-session");
        // The token was replaced just before this, so the order request goes out with a session
        // the server does not know.
        confirm(order);

        GenericSessionTimeoutMessage expired = waitFor(menu, GenericSessionTimeoutMessage.class);
        assertEquals(menu.getString(R.string.modal_session_mesg), message(expired));
        // The user is logged out by the time the session message shows. Confirming it finishes the
        // menu screen, and the cart keeps its item.
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        confirm(expired);
        assertTrue(menu.isFinishing());
        assertFalse(menu.getAppCart().isEmpty());
    }

    @Test
    public void googlePayOrdersAsAGuestWhenATestSetsItReady() {
        Wallet.setReadyForTests(true);
        // Google Pay now reports ready and returns this payment data; its card description, email,
        // billing postal code and phone are what the assertions below look for.
        Wallet.setPaymentDataForTests(PaymentData.fromJson("{\"apiVersion\":2,\"apiVersionMinor\":0,"
                + "\"email\":\"gus@example.com\",\"paymentMethodData\":{\"type\":\"CARD\",\"description\":\"Visa 1111\","
                + "\"info\":{\"cardNetwork\":\"VISA\",\"cardDetails\":\"1111\",\"billingAddress\":{\"name\":\"Gus Guest\","
                + "\"postalCode\":\"78704\",\"phoneNumber\":\"+1 512-555-0199\"}},"
                + "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"{\\\"id\\\":\\\"tok_visa\\\",\\\"object\\\":\\\"token\\\"}\"}}}"));
        MenuActivity menu = openCart().get();
        View google = googlePayButton(menu);
        // With the hook set, the Google Pay button is visible, unlike the first test, where it is
        // gone.
        assertEquals(View.VISIBLE, google.getVisibility());
        google.performClick();

        // Google Pay's payment data: its phone, then the Google Pay confirmation with the card and email
        ConfirmGoogleOrderModal order = waitFor(menu, ConfirmGoogleOrderModal.class);
        String shown = CheckoutScreens.allText(order.getDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("Visa 1111") && shown.contains("gus@example.com"));
        // The billing phone +1 512-555-0199 is stored and selected as its ten digits, 5125550199.
        assertEquals("5125550199", AppCredentialsController.getInstance().getUser().getSelectedPhone().getPhoneNumber());
        // Right after this tap, before any idling, the selected card is Google Pay's card with the
        // billing postal code 78704.
        confirmButton(order).performClick();
        // while the order goes out, Google Pay's card with its billing zip is the selected card
        assertEquals("78704", AppCredentialsController.getInstance().getUser().getSelectedCard().getZip());
        idle(500);
        // the Stripe token goes to the server with a guest customer; the server takes the order
        waitFor(menu, OrderConfirmationModal.class);
        // The order is placed without an account: the app is still signed out, yet the cart holds
        // an order id.
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        assertTrue(menu.getAppCart().getLastOrderID().length() > 0);
    }

    @Test
    public void confirmOrderShowsThePhoneChosenAfterAVisitToTheAddressBook() {
        signUp();
        saveCardAndPhone("4242424242424242");
        CheckoutScreens.saveAddress("1600 S Congress Ave, Austin, TX 78704, USA");
        AppShoppingCartController.getInstance().setOrderType(CNOrderType.DELIVERY);
        // The activity is built without opening the cart, and the order modal is shown directly on
        // its fragment manager.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup();
        ConfirmOrderModal order = new ConfirmOrderModal();
        order.show(controller.get().getSupportFragmentManager(), "order");
        idle(600);
        ViewGroup content = (ViewGroup) order.getDialog().findViewById(R.id.modal_content);
        // The phone block is the last child of the modal's content, and its number sits in the
        // view with the address1 id.
        ViewGroup phoneBlock = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        TextView phone = (TextView) phoneBlock.findViewById(R.id.modal_cd_address1);
        assertEquals("(512) 555-0100", phone.getText().toString());

        order.getDialog().findViewById(R.id.modal_cd_addressbook).performClick();
        // Pausing and resuming the activity stands for the return from the address book.
        controller.pause().resume();        // back from the address book
        phoneBlock.findViewById(R.id.modal_cd_addressbook).performClick();
        CNUserPhone other = new CNUserPhone();
        other.setPhoneNumber("5125550111");
        // The other phone is chosen by setting it directly on the user; the resume that follows
        // must update the shown number to (512) 555-0111.
        AppCredentialsController.getInstance().getUser().setSelectedPhone(other);
        controller.pause().resume();        // back from the phone book, another number chosen
        assertEquals("(512) 555-0111", phone.getText().toString());
    }

    @Test
    public void cardFormClosedJustAfterItResumesIsLetBe() {
        signUp();
        ActivityController<MenuActivity> controller = openCart();
        MenuActivity menu = controller.get();
        checkoutButton(menu).performClick();
        CreditCardModal card = waitFor(menu, CreditCardModal.class);
        // Resuming schedules focus onto the empty number field half a second later.
        controller.pause().resume();        // the empty number field is to get the focus in half a second
        ViewGroup buttons = (ViewGroup) card.getDialog().findViewById(R.id.modal_buttons);
        // The first button, not the confirm button, closes the form before that delayed focus
        // runs. Idling a full second lets the focus step run after the form is closed, and the
        // form must then be gone.
        buttons.getChildAt(0).performClick();
        idle(1000);
        assertEquals(null, CheckoutScreens.modal(menu, CreditCardModal.class));
    }

    @After
    public void tearDown() {
        // Resets the Wallet hooks so the next test sees Google Pay not ready and no payment data.
        Wallet.setReadyForTests(false);
        Wallet.setPaymentDataForTests(null);
    }
}
