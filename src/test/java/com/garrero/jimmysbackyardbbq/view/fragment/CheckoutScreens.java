package com.garrero.jimmysbackyardbbq.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.controller.network.GarreroConnectionController;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNMenuItem;
import com.garrero.jimmysbackyardbbq.model.CNOrderType;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.model.CNTimeWindow;
import com.garrero.jimmysbackyardbbq.model.CNUpdateTransport;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.model.CNUserAddress;
import com.garrero.jimmysbackyardbbq.model.CNUserCard;
import com.garrero.jimmysbackyardbbq.model.CNUserPhone;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.customdraw.DashedTitle;
import com.garrero.jimmysbackyardbbq.view.mainscreens.BaseMenuActivity;
import com.garrero.jimmysbackyardbbq.view.mainscreens.MenuActivity;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Steps the checkout, tip and order-later tests share: a cart built through the app's controllers, the cart drawer, the modals. */
public final class CheckoutScreens {

    /**
     * Every account made by signUp gets this password, so signed-out tests can sign back in with
     * it.
     */
    public static final String PASSWORD = "smoked-brisket";

    /**
     * Together with nanoTime, this keeps each sign-up email unique even when two calls read the
     * same nanoTime.
     */
    private static int count;

    private CheckoutScreens() {
    }

    /**
     * Starts the app with AppTestSupport and holds the Choreographer's frames to the clock: the cart's loading wheel
     * spins forever, and unpaused frames would move the clock on by themselves, so idling would never end.
     */
    public static void startApp() {
        AppTestSupport.startApp();
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper, 50 ms of animation time at a step, until the condition holds (or a minute has passed on this slow machine). */
    public static void until(BooleanSupplier condition) {
        // The deadline uses the wall clock, not looper time, because idle moves the looper's clock
        // on by itself.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Each round runs 50 ms of looper time. The 10 ms sleep then gives work on other
            // threads real time to finish.
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Loads the restaurants (the first one is selected), sets the order type and an order-ahead time of tomorrow at
     * 13:00, inside every day's pickup and delivery hours of that restaurant and its lead times, so the server's
     * opening-hours check does not depend on the wall clock.
     */
    public static void loadRestaurants(CNOrderType orderType) {
        // done is set only in onComplete, so until waits for the callback to finish; onFail throws
        // instead of returning.
        final AtomicBoolean done = new AtomicBoolean();
        AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
            public void onSuccess() {
            }

            public void onFail(FailureReason reason) {
                throw new AssertionError("restaurants not loaded: " + reason);
            }

            public void onComplete() {
                done.set(true);
            }
        });
        until(done::get);
        AppShoppingCartController cart = AppShoppingCartController.getInstance();
        cart.setOrderType(orderType);
        // The time window is set after the restaurants load and the order type is set.
        cart.setOrderTimeWindow(new CNTimeWindow(RuntimeEnvironment.getApplication(), tomorrowAt(13, 0)));
    }

    public static Date tomorrowAt(int hour, int minute) {
        // Uses the default time zone. Adding to DAY_OF_YEAR also rolls the month and year, so 31
        // December gives 1 January. Seconds and milliseconds are zeroed, so tomorrowAt(13, 0) is
        // exactly 13:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Loads the menus and puts the item into the cart as ItemDetailsActivity does (no options, quantity 1). */
    public static void addToCart(String itemName) {
        final AppDataController data = AppDataController.getInstance();
        data.downloadCurrentRestaurantMenus();
        // Menus are read only once the state is LOADED.
        until(() -> data.getMenuState() == AppDataController.MenuState.LOADED);
        for (CNMenu menu : data.getMenus()) {
            if (menu.getItems() == null) {
                continue;   // the disclaimer
            }
            for (CNMenuItem item : menu.getItems()) {
                if (itemName.equals(item.getName())) {
                    data.setSelectedItem(item);
                    // The first item whose name matches exactly wins. It is wrapped as read back
                    // from getSelectedItem after being selected.
                    AppShoppingCartController.getInstance().addToCart(new CNShoppingCartItem(data.getSelectedItem()));
                    return;
                }
            }
        }
        // Reached only when no menu has an item with that name.
        throw new AssertionError("no item " + itemName);
    }

    /** Creates an account through the app's credentials controller; the app is then signed in to it. */
    public static String signUp() {
        String email = "cart" + System.nanoTime() + "-" + (++count) + "@example.com";
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail(email);
        creds.setPassword(PASSWORD);
        creds.setFirstName("Pat");
        creds.setLastName("Smoker");
        creds.setIsOptOut(false);
        final AtomicBoolean done = new AtomicBoolean();
        creds.createUser(new OnTaskCompleted() {
            public void onSuccess() {
            }

            public void onFail(FailureReason reason) {
                throw new AssertionError("sign-up failed: " + reason);
            }

            public void onComplete() {
                done.set(true);
            }
        });
        until(done::get);
        return email;
    }

    /**
     * Saves a card and a phone number for the signed-in user through the app's own controller call (as the
     * card and phone forms do) and selects them.
     */
    public static void saveCardAndPhone(String cardNumber) {
        final CNUser user = AppCredentialsController.getInstance().getUser();
        final CNUserCard card = new CNUserCard();
        card.setCardNumber(cardNumber);
        // Uses MM/YY, the same text the card form shows after "1230" is typed.
        card.setExpirationDate("12/30");
        card.setSecurityCode("123");
        card.setZip("78704");
        // The card is saved on the server before it is added to the user; save throws if the
        // server refuses it. The card keeps the object that was sent, while the phone and address
        // below take the transport's data after the save.
        save(new CNUpdateTransport(user, card));
        user.addCard(card);
        user.setSelectedCard(card);
        final CNUserPhone number = new CNUserPhone();
        number.setPhoneNumber("5125550100");
        final CNUpdateTransport phone = new CNUpdateTransport(user, number);
        save(phone);
        user.addPhone((CNUserPhone) phone.getData());
        user.setSelectedPhone((CNUserPhone) phone.getData());
    }

    /** Saves a delivery address for the signed-in user (as the address form does) and selects it. */
    public static void saveAddress(String address) {
        final CNUser user = AppCredentialsController.getInstance().getUser();
        final CNUpdateTransport transport = new CNUpdateTransport(user, new CNUserAddress(address));
        save(transport);
        user.addAddress((CNUserAddress) transport.getData());
        user.setSelectedAddress((CNUserAddress) transport.getData());
    }

    /**
     * Blocks until the update finishes. A failure ends the test with the transport's errors in the
     * message.
     */
    private static void save(CNUpdateTransport transport) {
        final AtomicBoolean done = new AtomicBoolean();
        GarreroConnectionController.getInstance().updateCNIdData(transport, new OnTaskCompleted() {
            public void onSuccess() {
            }

            public void onFail(FailureReason reason) {
                throw new AssertionError("not saved: " + reason + " " + transport.getErrors());
            }

            public void onComplete() {
                done.set(true);
            }
        });
        until(done::get);
    }

    /** Starts the menu screen and opens its cart drawer; waits for the validated totals and the buy buttons. */
    public static ActivityController<MenuActivity> openCart() {
        // setup() runs the activity through create, start and resume. The 1000 ms idle lets
        // start-up work settle before the drawer is toggled.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class, new Intent()).setup();
        MenuActivity menu = controller.get();
        idle(1000);
        menu.toggleCart(null);
        // Checks for null first, because the button may not be there yet.
        until(() -> checkoutButton(menu) != null && checkoutButton(menu).hasOnClickListeners());
        idle(1000);
        return controller;
    }

    public static View checkoutButton(BaseMenuActivity menu) {
        return menu.findViewById(R.id.mc_buy_with_regular_flow);
    }

    public static View googlePayButton(BaseMenuActivity menu) {
        return menu.findViewById(R.id.mc_buy_with_google_button);
    }

    /** Runs the main looper for a while (animations, posted work). */
    public static void idle(long millis) {
        // in frame-sized steps: a single long idleFor left the login screen's nineoldandroids animations unfinished
        for (long step = 0; step < millis; step += 16) {
            // The last step is cut short, so idle(50) runs 16, 16, 16 and then 2 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    /** The last shown modal of the given class, or null. */
    public static <T extends BaseModal> T modal(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Searches from the end, so the most recently added match wins. Fragments being removed
        // are skipped, so a closing modal is never returned.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Waits for a modal of exactly this class. */
    public static <T extends BaseModal> T waitFor(FragmentActivity activity, Class<T> type) {
        try {
            until(() -> {
                T modal = modal(activity, type);
                // Comparing the class exactly rules out subclasses, which isInstance accepts. A
                // non-null dialog means the modal has been created.
                return modal != null && modal.getClass() == type && modal.getDialog() != null;
            });
        } catch (AssertionError e) {
            // On timeout, the message lists the fragments that are present.
            throw new AssertionError("no " + type.getSimpleName() + " but " + activity.getSupportFragmentManager().getFragments(), e);
        }
        // Gives the modal's show work time to run before the modal is used.
        idle(600);
        return modal(activity, type);
    }

    /** The message text of a MessageDialog (its message view has the id 10). */
    public static String message(BaseModal modal) {
        return ((TextView) modal.getDialog().findViewById(10)).getText().toString();
    }

    public static String title(BaseModal modal) {
        return ((DashedTitle) modal.getDialog().findViewById(R.id.modal_title_text)).getText().toString();
    }

    /** Taps the confirm button of a modal (the last of its buttons: OK, Yes, Done, Save, Confirm). */
    public static void confirm(BaseModal modal) {
        confirmButton(modal).performClick();
        idle(500);
    }

    public static View confirmButton(BaseModal modal) {
        ViewGroup buttons = (ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons);
        // Taking the last child makes this the confirm button whatever the button count; child 0
        // is the other button. A modal with no buttons gives null here.
        return buttons.getChildAt(buttons.getChildCount() - 1);
    }

    public static void type(BaseModal modal, int id, String text) {
        ((TextView) modal.getDialog().findViewById(id)).setText(text);
    }

    /** All the text shown under the view, one text view a line. */
    public static String allText(View view) {
        StringBuilder text = new StringBuilder();
        // Walks depth first, so the text comes out in view order.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public static String text(BaseModal modal, int id) {
        return ((TextView) modal.getDialog().findViewById(id)).getText().toString();
    }
}
