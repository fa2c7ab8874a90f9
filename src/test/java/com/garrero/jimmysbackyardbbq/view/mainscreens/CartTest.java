/*
 * Robolectric tests that drive the cart drawer of the menu screen the way a user would. Most tests
 * start the hub through MenuFlow, add items and open the cart with the title bar's right button,
 * then wait for the cart's server validation before reading anything. The shown totals are
 * compared as one flattened string of "label amount | " rows built by totals(). Each result that
 * depends on a validation goes through awaitTotals, because the rows are only meaningful once the
 * cart no longer needs validating. setUp restarts the app state before every test.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.view.customdraw.AmountView;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.CNIcon;
import com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens;
import com.garrero.jimmysbackyardbbq.view.modal.AddressModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Reviewing the order in the cart drawer of the menu screen (BaseMenuActivity with MenuCartFragment). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        // Runs before each test so that no cart, user or screen state carries over from an earlier
        // test.
        AppTestSupport.startApp();
    }

    @Test
    public void listsTheItemsChangesQuantitiesTakesAPromoCodeAndShowsTheServersTotals() {
        ActivityController<MenuActivity> controller = MenuFlow.menuFromHub();
        MenuActivity menu = controller.get();
        MenuFlow.addItem(controller, "Sides", "Vinegar Slaw", 2);

        openCart(menu);
        assertEquals("Vinegar Slaw", ((TextView) menu.findViewById(R.id.menu_cart_item_name)).getText().toString());
        assertEquals("2", ((AmountView) menu.findViewById(R.id.menu_cart_item_qty)).getText());
        // Two slaws at 3.50 each give the 7.00 subtotal, and the server adds tax to reach 7.58.
        assertEquals("Subtotal 7.00 | Sales Tax 0.58 | Total 7.58 | ", totals(menu));

        // A plus tap changes the quantity and starts a new validation, so the totals must be
        // awaited again before they are read.
        menu.findViewById(R.id.menu_cart_item_plus).performClick();
        awaitTotals(menu);
        assertEquals("3", ((AmountView) menu.findViewById(R.id.menu_cart_item_qty)).getText());
        // The badge on the cart button follows the total item count: 2 becomes 3 after one plus
        // tap.
        assertEquals("3", ((TextView) menu.findViewById(R.id.menu_cart_amount)).getText().toString());
        assertEquals("Subtotal 10.50 | Sales Tax 0.87 | Total 11.37 | ", totals(menu));

        // The expected 9.45 below is 10.50 less a tenth (1.05), with tax recomputed on the lower
        // subtotal.
        enterCoupon(menu, "BACKYARD10");
        awaitTotals(menu);
        CNIcon check = menu.findViewById(R.id.menu_cart_coupon_check);
        assertEquals(View.VISIBLE, check.getVisibility());
        // The check mark shows the code was accepted, both by being visible and by its green
        // colour.
        assertEquals(menu.getResources().getColor(R.color.app_green), check.getCurrentTextColor());
        assertEquals("Subtotal 9.45 | Sales Tax 0.78 | Total 10.23 | ", totals(menu));
    }

    @Test
    public void quickQuantityTapsEndWithTheTotalsOfTheLastQuantity() {
        ActivityController<MenuActivity> controller = MenuFlow.menuFromHub();
        MenuActivity menu = controller.get();
        MenuFlow.addItem(controller, "Sides", "Vinegar Slaw", 3);
        openCart(menu);

        // the second tap comes while the check of the first is still out
        menu.findViewById(R.id.menu_cart_item_minus).performClick();
        menu.findViewById(R.id.menu_cart_item_minus).performClick();
        // Three slaws minus two taps leaves one, so the last totals must be those of a single 3.50
        // item, not of an intermediate quantity.
        awaitTotals(menu);
        assertEquals("1", ((AmountView) menu.findViewById(R.id.menu_cart_item_qty)).getText());
        assertEquals("Subtotal 3.50 | Sales Tax 0.29 | Total 3.79 | ", totals(menu));
    }

    @Test
    public void aDeliveryAddressTypedAsAGuestIsSavedWhenTheSignedInUserOpensTheCart() {
        // Takes the CheckoutScreens route instead of MenuFlow: a guest chooses delivery and fills
        // the cart before any account exists.
        CheckoutScreens.startApp();
        CheckoutScreens.loadRestaurants(CNOrderType.DELIVERY);
        CheckoutScreens.addToCart("Vinegar Slaw");
        CNUser user = AppCredentialsController.getInstance().getUser();
        // The address is made from text alone, so it has no saved id yet; the final assertion
        // relies on that.
        user.setSelectedAddress(new CNUserAddress("1600 S Congress Ave, Austin, TX 78704, USA"));
        CheckoutScreens.signUp();

        // A fresh menu screen with an empty intent, as opened after sign-up.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup().get();
        CheckoutScreens.idle(1000);
        menu.findViewById(R.id.base_right_button).performClick();
        // The address modal appears when the signed-in user opens the cart, and confirming it
        // saves the typed address.
        CheckoutScreens.confirm(CheckoutScreens.waitFor(menu, AddressModal.class));
        // Polls until the checkout button exists, the sign that the cart drawer has finished
        // loading.
        CheckoutScreens.until(() -> CheckoutScreens.checkoutButton(menu) != null);
        assertTrue(menu.isCartOpen());
        // An id above zero shows that the guest's address was stored for the account.
        assertTrue(user.getSelectedAddress().getCnID() > 0);
    }

    @Test
    public void anUnknownPromoCodeShowsItsError() {
        ActivityController<MenuActivity> controller = MenuFlow.menuFromHub();
        MenuActivity menu = controller.get();
        MenuFlow.addItem(controller, "Drinks", "Craft Root Beer", 1);
        openCart(menu);

        enterCoupon(menu, "NOPE");
        // First waits for the error dialog to be added, then settles once more before reading its
        // texts.
        MenuFlow.settleUntil(() -> menu.getSupportFragmentManager().findFragmentByTag("Order Problem") != null);
        MenuFlow.settle();

        DialogFragment problem = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Order Problem");
        assertTrue(MenuFlow.dialogTexts(problem).contains("The promo code NOPE is not valid."));
        CNEditText coupon = menu.findViewById(R.id.menu_cart_coupon);
        // The coupon field turns to its error colour on a rejected code.
        assertEquals(coupon.getErrorTextModule().getErrorColor(), coupon.getCurrentTextColor());
        // One root beer still totals 3.50 plus 0.29 tax, so the bad code left the prices as they
        // were.
        assertEquals("Subtotal 3.50 | Sales Tax 0.29 | Total 3.79 | ", totals(menu));
    }

    @Test
    public void anEmptyCartShowsItsMessage() {
        MenuActivity menu = MenuFlow.menuFromHub().get();

        // With nothing in the cart, the cart button shows the "Empty Order" dialog instead of
        // opening the drawer.
        menu.findViewById(R.id.base_right_button).performClick();
        MenuFlow.settle();

        DialogFragment empty = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Empty Order");
        assertTrue(MenuFlow.dialogTexts(empty).contains("Your order is empty. Add some BBQ first!"));
        assertFalse(menu.isCartOpen());
    }

    @Test
    public void backToOrderReturnsToTheCartAndCancelOrderEmptiesIt() {
        // Builds a real return trip: the menu is opened from the hub, given an item, backed out of
        // and destroyed, and the hub restarted.
        ActivityController<MobileHubActivity> hub = MenuFlow.startHub();
        ActivityController<MenuActivity> first = MenuFlow.showMenu(MenuFlow.openMenu(hub));
        MenuFlow.addItem(first, "Sides", "Cowboy Pinto Beans", 1);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        hub.restart().resume();
        MenuFlow.settle();

        sidebarOption(hub.get().getSideBarModule().getSideBarView(), "Back to Order").performClick();
        // The started intent is captured from the hub and used to build the menu activity, since
        // Robolectric does not launch it by itself.
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        hub.pause().stop();
        MenuActivity menu = MenuFlow.showMenu(Robolectric.buildActivity(MenuActivity.class, intent).setup()).get();
        awaitTotals(menu);
        // Coming back to the order opens the cart at once, still holding the item added before
        // leaving.
        assertTrue(menu.isCartOpen());
        assertEquals("Cowboy Pinto Beans", ((TextView) menu.findViewById(R.id.menu_cart_item_name)).getText().toString());

        menu.findViewById(R.id.base_right_button).performClick();
        MenuFlow.settle();
        // With the cart handled, the left title-bar button is tapped so that the menu's sidebar
        // options can be reached.
        menu.findViewById(R.id.base_left_button).performClick();
        MenuFlow.settle();
        sidebarOption(menu.getSideBarModule().getSideBarView(), "Cancel Order").performClick();
        MenuFlow.settle();
        DialogFragment sure = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("Cancel Order");
        assertNotNull(sure);
        // Confirming the "Cancel Order" dialog must both empty the cart and close the menu screen.
        MenuFlow.confirm(sure);

        assertTrue(menu.getAppCart().isEmpty());
        assertTrue(menu.isFinishing());
    }

    /** Taps the cart button of the title bar and waits for the validated totals. */
    private static void openCart(MenuActivity menu) {
        // Asserting only after awaitTotals lets callers read the item rows and totals right away.
        menu.findViewById(R.id.base_right_button).performClick();
        awaitTotals(menu);
        assertTrue(menu.isCartOpen());
    }

    /** Types a promo code and presses "done" on the keyboard. */
    private static void enterCoupon(MenuActivity menu, String code) {
        CNEditText coupon = menu.findViewById(R.id.menu_cart_coupon);
        coupon.setText(code);
        // Calls onEditorAction directly with IME_ACTION_DONE, which stands in for pressing the
        // keyboard's done key.
        coupon.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Waits for the cart's next validation, then for its totals. */
    private static void awaitTotals(MenuActivity menu) {
        // The rows view is checked as well as the validation flag, so a caller never reads totals
        // before they are drawn.
        MenuFlow.settleUntil(() -> !menu.getAppCart().needsValidation() && menu.findViewById(R.id.mc_totals_rows) != null);
        MenuFlow.settle();
    }

    /** The total rows shown, e.g. "Subtotal 7.00 | ". */
    private static String totals(MenuActivity menu) {
        // Each child row gives its label and MenuFlow's reading of its price tag, e.g. "Subtotal
        // 7.00 | Sales Tax 0.58 | Total 7.58 | ".
        ViewGroup rows = menu.findViewById(R.id.mc_totals_rows);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.mc_total_label)).getText()).append(' ')
                    .append(MenuFlow.price((MenuPriceTag) row.findViewById(R.id.mc_total_amount))).append(" | ");
        }
        return shown.toString();
    }

    /** The clickable row of a sidebar option. */
    private static View sidebarOption(View sidebar, String text) {
        // The found view is the option's text; its parent is the row that takes the click.
        View option = MenuFlow.findText(sidebar, text);
        // On failure the message lists every text in the sidebar, showing what was there instead.
        assertNotNull(MenuFlow.texts(sidebar), option);
        return (View) option.getParent();
    }
}
