package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.customdraw.MenuPriceTag;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Steps shared by the menu, item details and cart tests: the way from the hub into the menu and its items. */
final class MenuFlow {

    private MenuFlow() {
    }

    /**
     * Loads the restaurants and starts the hub. The order is for the first time the hub's own
     * AppDataController.getNearestRelevantTimeWindow finds an hour from now or later, so the server's
     * check of the opening hours never depends on the wall clock. Frames only come as time passes (the
     * loading wheels spin for ever, and an unpaused Choreographer would run them inside every idle()).
     */
    static ActivityController<MobileHubActivity> startHub() {
        // The shown code never unpauses it, so frames come only from time passing.
        ShadowChoreographer.setPaused(true);
        AppDataController.setJustOpened(false);
        // A failure is not reported here; the wait ends on onComplete alone.
        final boolean[] done = new boolean[1];
        AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
            public void onSuccess() {
            }

            public void onFail(FailureReason reason) {
            }

            public void onComplete() {
                done[0] = true;
            }
        });
        AppTestSupport.idleUntil(() -> done[0]);
        ActivityController<MobileHubActivity> hub = Robolectric.buildActivity(MobileHubActivity.class).setup();
        // Lets the hub finish its own refresh before the order window is set, so the refresh
        // cannot overwrite it.
        settleUntil(() -> !GarreRoApplication.needsRefresh());
        settle();
        hub.get().getAppCart().setOrderTimeWindow(hub.get().getAppData()
                .getNearestRelevantTimeWindow(hub.get().getApplicationContext(), new Date(System.currentTimeMillis() + 60 * 60 * 1000L)));
        // Shows the window just set on the cart.
        hub.get().refreshVisibleData();
        return hub;
    }

    /** Taps "choose items" on the hub (pickup) and opens the menu screen it starts. */
    static ActivityController<MenuActivity> openMenu(ActivityController<MobileHubActivity> hub) {
        // Called like the click handler, with the wrapper as the tapped view.
        hub.get().showMenu(hub.get().findViewById(R.id.mh_choose_items_wrapper));
        Intent intent = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        // The menu covers the hub, so the hub is paused and stopped before the menu is built.
        hub.pause().stop();
        return Robolectric.buildActivity(MenuActivity.class, intent).setup();
    }

    /** The menu screen, opened from the hub, once its menu is shown. */
    static ActivityController<MenuActivity> menuFromHub() {
        return showMenu(openMenu(startHub()));
    }

    /** Waits until the menu screen shows its menu. */
    static ActivityController<MenuActivity> showMenu(ActivityController<MenuActivity> controller) {
        MenuActivity menu = controller.get();
        // Both must hold: a loaded menu can still have its waiting dialog up for a moment.
        settleUntil(() -> menu.getAppData().getMenuState() == AppDataController.MenuState.LOADED
                && menu.getSupportFragmentManager().findFragmentByTag("WAIT_FOR_MENU_DIALOG") == null);
        settle();
        return controller;
    }

    /** Runs the main looper, time passing, until the condition holds (replies come from other threads). */
    static void settleUntil(BooleanSupplier condition) {
        // A 20 s cap on the wall clock, since the replies come from real threads while looper time
        // is simulated.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            step(100);
        }
    }

    /** Runs the main looper on for a second of animations (with the frame that is due at the end of each step). */
    static void settle() {
        // 20 steps of 50 ms make the one second.
        for (int i = 0; i < 20; i++) {
            step(50);
        }
    }

    private static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // idleFor runs what was due up to the new time. idle() then runs what those tasks posted
        // for that same time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root that shows this text. */
    static View findText(View root, String text) {
        // contentEquals also matches styled text. Hidden views match too, unlike in texts(); the
        // search is depth-first in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under root, joined by " | ". */
    static String texts(View root) {
        StringBuilder builder = new StringBuilder();
        // Hidden TextViews are left out.
        if (root instanceof TextView && root.isShown()) {
            builder.append(((TextView) root).getText()).append(" | ");
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                builder.append(texts(group.getChildAt(i)));
            }
        }
        return builder.toString();
    }

    /** The amount a price tag shows, e.g. "13.95". */
    static String price(MenuPriceTag tag) {
        return tag.getDollarText() + "." + tag.getCentsText();
    }

    /** The texts of a dialog fragment's window. */
    static String dialogTexts(DialogFragment dialog) {
        return texts(dialog.getDialog().getWindow().getDecorView());
    }

    /** Taps the first (or only) button of a modal. */
    static void confirm(DialogFragment modal) {
        ((ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons)).getChildAt(
                ((ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons)).getChildCount() - 1).performClick();
        settle();
    }

    /** Taps a category of the menu list to expand it. */
    static void expandCategory(MenuActivity menu, String name) {
        View title = findText(menu.findViewById(R.id.menu_expandable_list), name);
        assertNotNull(name, title);
        ((View) title.getParent()).performClick();
        settle();
    }

    /** The row of a shown menu item. */
    static View itemRow(MenuActivity menu, String name) {
        View row = findText(menu.findViewById(R.id.menu_expandable_list), name);
        assertNotNull(name, row);
        // The text must lie under a menu_child_layout. Otherwise the climb reaches a parent that
        // is not a View, and the cast throws.
        while (row.getId() != R.id.menu_child_layout) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps an item of an expanded category and opens the item details screen it starts over the menu. */
    static ActivityController<ItemDetailsActivity> openItem(ActivityController<MenuActivity> menu, String name) {
        itemRow(menu.get(), name).performClick();
        Intent intent = shadowOf(menu.get()).getNextStartedActivity();
        assertEquals(ItemDetailsActivity.class.getName(), intent.getComponent().getClassName());
        menu.pause().stop();
        ActivityController<ItemDetailsActivity> details = Robolectric.buildActivity(ItemDetailsActivity.class, intent).setup();
        settle();
        return details;
    }

    /** Taps "add to order"; when the screen closes, the menu gets its result and comes back. */
    static void addToOrder(ActivityController<MenuActivity> menu, ActivityController<ItemDetailsActivity> details) {
        ItemDetailsActivity activity = details.get();
        activity.findViewById(R.id.menu_item_add_button_wrapper).performClick();
        settle();
        // Only a closed screen passes a result back. If it is still open, the menu stays stopped.
        if (activity.isFinishing()) {
            // The details screen is destroyed before the menu gets its result.
            details.pause().stop().destroy();
            shadowOf(menu.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            // restart then resume, the way the platform brings back a stopped screen.
            menu.restart().resume();
            settle();
        }
    }

    /** Adds an item without options in this quantity (1 to 3) through its details screen. */
    static void addItem(ActivityController<MenuActivity> menu, String category, String name, int quantity) {
        View shown = findText(menu.get().findViewById(R.id.menu_expandable_list), name);
        // Expands only when the item is not shown, so an open category is not tapped again.
        if (shown == null || !shown.isShown()) {
            expandCategory(menu.get(), category);
        }
        ActivityController<ItemDetailsActivity> details = openItem(menu, name);
        // Quantities 1 to 3 pick indices 0 to 2; any other quantity throws
        // ArrayIndexOutOfBoundsException.
        details.get().findViewById(new int[] {R.id.menu_item_qty_1, R.id.menu_item_qty_2, R.id.menu_item_qty_3}[quantity - 1]).performClick();
        addToOrder(menu, details);
    }
}
