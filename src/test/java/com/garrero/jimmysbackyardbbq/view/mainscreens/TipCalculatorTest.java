/*
 * Checks the tip screen reached from a delivery checkout. setUp starts the app with delivery
 * restaurants, puts one Vinegar Slaw in the cart, signs up and saves an address in the
 * restaurant's delivery area. The test walks the tip offer dialog, the number pad, the quick-rate
 * buttons and the cart totals after returning. press finds a pad key by its label; shown reads a
 * label on the tip screen.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.addToCart;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.allText;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.checkoutButton;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.confirm;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.idle;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.loadRestaurants;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.message;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.openCart;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.saveAddress;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.signUp;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.until;
import static com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.view.adapters.TipCalculatorNumPadAdapter;
import com.garrero.jimmysbackyardbbq.view.fragment.CheckoutScreens;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TipCalculatorTest {

    @Before
    public void setUp() {
        CheckoutScreens.startApp();
        loadRestaurants(CNOrderType.DELIVERY);
        addToCart("Vinegar Slaw");
        signUp();
        saveAddress("1600 S Congress Ave, Austin, TX 78704, USA");   // in the restaurant's tipping delivery area
    }

    /**
     * Searches only the direct children of tc_numpad, matching labels with contentEquals. It idles
     * 100 ms after the click so the display updates, and fails with AssertionError when no key
     * matches.
     */
    private static void press(TipCalculatorActivity tip, String key) {
        ViewGroup pad = (ViewGroup) tip.findViewById(R.id.tc_numpad);
        for (int i = 0; i < pad.getChildCount(); i++) {
            View button = pad.getChildAt(i);
            if (button instanceof TextView && key.contentEquals(((TextView) button).getText())) {
                button.performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }

    private static String shown(TipCalculatorActivity tip, int id) {
        return ((TextView) tip.findViewById(id)).getText().toString();
    }

    @Test
    public void deliveryCheckoutOffersATipThatGoesIntoTheCartTotals() {
        ActivityController<MenuActivity> controller = openCart();
        MenuActivity menu = controller.get();
        // The total before any tip, against which the final total is compared.
        double before = menu.getAppCart().getTotal();
        checkoutButton(menu).performClick();

        YesNoDialog offer = waitFor(menu, YesNoDialog.class);
        assertEquals(menu.getString(R.string.add_tip_message), message(offer));
        // Confirming starts TipCalculatorActivity. The cart is paused and stopped as it would be
        // behind the new screen, and the tip screen is built from the started intent.
        confirm(offer);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(TipCalculatorActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();
        TipCalculatorActivity tip = Robolectric.buildActivity(TipCalculatorActivity.class, intent).setup().get();
        idle(500);

        // dollars on the number pad, with the percent of the $3.50 subtotal beside them
        press(tip, "1");
        press(tip, "7");
        press(tip, "5");
        assertEquals("1.75", shown(tip, R.id.tc_dollars));
        assertEquals("50.0", shown(tip, R.id.tc_percent));
        press(tip, TipCalculatorNumPadAdapter.BACK);
        assertEquals("0.17", shown(tip, R.id.tc_dollars));

        // the restaurant's suggested delivery rates; one tap sets the tip in percent and closes the screen
        assertEquals("15", ((TextView) tip.findViewById(R.id.tc_quick_10).findViewById(R.id.tc_quick_text)).getText().toString());
        View twenty = tip.findViewById(R.id.tc_quick_20);
        assertEquals("20", ((TextView) twenty.findViewById(R.id.tc_quick_text)).getText().toString());
        // 20 percent of the 3.50 subtotal is 0.70.
        twenty.performClick();
        assertEquals("0.70", shown(tip, R.id.tc_dollars));
        assertTrue(tip.isFinishing());

        // Restarting the cart makes it validate again. until waits for the totals to report the
        // 0.70 tip and the checkout button to exist again, and the total must then have grown by
        // 0.70, within 0.001.
        controller.restart().start().resume();   // back in the cart: validated again with the tip
        until(() -> menu.getAppCart().getTotals().getAdditionalTip() == 0.70 && checkoutButton(menu) != null);
        idle(500);
        assertEquals(before + 0.70, menu.getAppCart().getTotal(), 0.001);
        String cart = allText(menu.findViewById(R.id.menu_cart_totals));
        assertTrue(cart, cart.contains(menu.getString(R.string.mc_tip)));

        // opened again, the dollars pad goes on from the tip that is set
        tip = Robolectric.buildActivity(TipCalculatorActivity.class, intent).setup().get();
        idle(500);
        assertEquals("0.70", shown(tip, R.id.tc_dollars));
        // After switching pads, BACK removes the last digit of 0.70, giving 0.07.
        tip.findViewById(R.id.tc_selection_left).performClick();
        idle(500);
        press(tip, TipCalculatorNumPadAdapter.BACK);
        assertEquals("0.07", shown(tip, R.id.tc_dollars));
    }
}
