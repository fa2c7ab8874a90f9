/*
 * Robolectric tests for choosing delivery on the hub, where an address has to be entered before
 * the menu opens. enterAddress walks the whole path: the order type and "choose items" taps start
 * the Places search for a result, the search result is handed back to the hub, and the address
 * form that follows is completed. confirmDelivery then accepts the "CONFIRM ADDRESS" dialog and
 * waits until the restaurant's range check is over. The two tests share these steps and differ in
 * whether a user is signed in and whether the address is in range.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 9: for delivery the hub asks for an address (Places, then the address form) and checks it is in range. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressTest {

    /**
     * The hub screen under test, set by each test before enterAddress runs.
     */
    private MapTest.Hub hub;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        // Cleared so the hub runs without its just-opened state.
        AppDataController.setJustOpened(false);
    }

    /** Delivery, "choose items", the address typed into Places and confirmed in the address form. */
    private void enterAddress(String typed, String street) {
        hub.activity.findViewById(R.id.mh_order_type_delivery_wrapper).performClick();
        hub.activity.findViewById(R.id.mh_choose_items_wrapper).performClick();
        // Delivery must lead to the Places screen, started for a result whose request code is
        // passed back below.
        ShadowActivity.IntentForResult started = shadowOf(hub.activity).getNextStartedActivityForResult();
        assertEquals(AddressAutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());
        // The hub is paused, as it would be while the Places screen covers it.
        hub.controller.pause();
        AddressAutocompleteActivity places = Robolectric.buildActivity(AddressAutocompleteActivity.class, started.intent).setup().get();
        EditText search = (EditText) places.findViewById(R.id.places_autocomplete_search_input);
        search.setText(typed);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The chosen place is returned to the hub under the original request code, which makes the
        // hub open the address form.
        hub.receiveResult(places, started.requestCode);

        // the address form, filled from the place; only the second line is left to type
        DialogFragment form = MapTest.dialog(hub.activity, "ADD ADDRESS");
        assertEquals(street, MapTest.text(form.getDialog(), R.id.ma_address));
        ((EditText) form.getDialog().findViewById(R.id.ma_address_line2)).setText("Apt 4");
        MapTest.confirm(form);
    }

    /** The address confirmed, then checked with the restaurant. */
    private void confirmDelivery(String street) {
        // The confirm dialog must show the same street the form was filled with.
        DialogFragment confirm = MapTest.dialog(hub.activity, "CONFIRM ADDRESS");
        assertEquals(street, MapTest.text(confirm.getDialog(), R.id.modal_cd_address1));
        MapTest.confirm(confirm);
        // Waits until the validating fragment has gone, so that the range check has finished in
        // either outcome.
        AppTestSupport.idleUntil(() -> hub.activity.getSupportFragmentManager().findFragmentByTag("VALIDATING_DELIVERY_ADDRESS") == null);
    }

    @Test
    public void signedInAddressIsSavedToTheAccountAndTheMenuOpens() {
        MapTest.signUp();
        hub = MapTest.startHub();
        enterAddress("2400 E 7th St, Austin, TX 78702, USA", "2400 E 7th St");
        AppCredentialsController creds = AppCredentialsController.getInstance();
        // The save runs in the background, so the test waits until the account holds exactly one
        // address.
        AppTestSupport.idleUntil(() -> creds.getUser().getAddresses().length == 1);
        CNUserAddress saved = creds.getUser().getAddresses()[0];
        assertTrue(saved.getCnID() > 0);
        assertEquals("Apt 4", saved.getStreetAddress2());
        // The saved address also becomes the selected one, and the later range check marks it
        // valid.
        assertEquals(saved, creds.getUser().getSelectedAddress());

        confirmDelivery("2400 E 7th St");
        assertTrue(saved.isValid());
        assertTrue(MapTest.started(hub.activity, MenuActivity.class));
    }

    @Test
    public void guestAddressOutOfRangeShowsTheMessage() {
        hub = MapTest.startHub();
        enterAddress("201 E Main St, Round Rock, TX 78664, USA", "201 E Main St");
        // A guest's address is not stored on an account, but it is still set as the selected
        // address.
        assertEquals("201 E Main St", AppCredentialsController.getInstance().getUser().getSelectedAddress().getStreetAddress1());

        confirmDelivery("201 E Main St");
        DialogFragment message = MapTest.dialog(hub.activity, "Out of Range");
        assertEquals("Sorry, this address is outside our delivery area.", MapTest.text(message.getDialog(), 10));   // MessageDialog.MESSAGE_ID
        // An out-of-range address keeps the user on the hub: no menu starts, and the screen is
        // left unlocked.
        assertFalse(MapTest.started(hub.activity, MenuActivity.class));
        assertFalse(hub.activity.isLocked());
    }
}
