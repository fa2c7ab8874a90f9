/*
 * Records screen events for analytics on the device itself. Each public hook passes a screen, an
 * action and a time to record, which builds a BaseAnalyticData and hands it to handleAnalyticData.
 * That method appends the event to a shared in-memory list and writes one debug log line for it.
 * The list keeps only the newest MAX_EVENTS entries. Every change to the list happens under its
 * own lock, so hooks may be called from any thread.
 */
package com.garrero.jimmysbackyardbbq.controller;

import android.util.Log;

import com.garrero.jimmysbackyardbbq.model.BaseAnalyticData;

import java.util.LinkedList;

/*
 * Analytics of the app's screens. The events stay on this device: the last ones are kept in memory and written to
 * the log; nothing is sent anywhere.
 *
 */
public class AnalyticHooks {

    private static final String TAG = "AnalyticHooks";
    /**
     * Metric name stamped on every event that record builds, because each hook's value is a time.
     */
    private static final String ACTIVE_TIME = "active_time";
    /**
     * Cap on kept events: adding one more than this drops the oldest.
     */
    private static final int MAX_EVENTS = 100;

    /**
     * Static and shared by all callers, oldest event first; each change is made inside
     * synchronized(events), so the add and the trim act as one step.
     */
    private static final LinkedList<BaseAnalyticData> events = new LinkedList<BaseAnalyticData>();

    /**
     * Appends, then trims from the front. With 100 events held, the 101st brings the size to 101;
     * removeFirst then drops the oldest and the size is back to 100. The log call sits outside the
     * lock, so logging does not hold up other threads. A null metric leaves out its " | metric"
     * part, e.g. "menu_click_on_item | menu | active_time | 1200".
     */
    public static void handleAnalyticData(BaseAnalyticData data) {
        synchronized (events) {
            events.addLast(data);
            if (events.size() > MAX_EVENTS) {
                events.removeFirst();
            }
        }
        Log.d(TAG, data.getAction() + " | " + data.getLabel()
                + (data.getMetric() != null ? " | " + data.getMetric() : "") + " | " + data.getValue());
    }

    /**
     * Prefixes the action with the screen so that identical actions stay apart. For example,
     * record("tip", "close_app", t) yields action "tip_close_app", label "tip", metric
     * "active_time" and value t, while the map screen's close yields "map_close_app".
     */
    private static void record(String screen, String action, long time) {
        handleAnalyticData(new BaseAnalyticData(screen + "_" + action, screen, ACTIVE_TIME, time));
    }

    // menu
    public static void onClickOnItem(long time) { record("menu", "click_on_item", time); }
    /**
     * The menu hooks differ only in the action suffix; the label is "menu" for each of them.
     */
    public static void onCloseAppAtMenuNeverClickedItem(long time) { record("menu", "close_app_never_clicked_item", time); }
    public static void onCloseAppAtMenuClickedItemButNoneInCart(long time) { record("menu", "close_app_clicked_item_none_in_cart", time); }
    public static void onCloseAppAtMenuHadCartItems(long time) { record("menu", "close_app_had_cart_items", time); }

    // item details
    public static void onAddToCartWithOptionRequirements(long time) { record("item_details", "add_to_cart_with_option_requirements", time); }
    public static void onAddToCartNoOptionRequirements(long time) { record("item_details", "add_to_cart_no_option_requirements", time); }
    public static void onLeaveItemDetails(long time) { record("item_details", "leave", time); }
    public static void onCloseAppAtItemDetails(long time) { record("item_details", "close_app", time); }

    // login
    public static void onBeforeCartLoginFaceBook(long time) { record("login", "before_cart_login_facebook", time); }
    /**
     * Login hooks come in pairs whose actions differ by a "not_" prefix, e.g.
     * "login_before_cart_leave" against "login_not_before_cart_leave". Callers pick the hook; this
     * class checks no state to choose between them.
     */
    public static void onNotBeforeCartLoginFaceBook(long time) { record("login", "not_before_cart_login_facebook", time); }
    public static void onBeforeCartLoginGarreRo(long time) { record("login", "before_cart_login_garrero", time); }
    public static void onNotBeforeCartLoginGarreRo(long time) { record("login", "not_before_cart_login_garrero", time); }
    public static void onBeforeCartCloseAppAtLogin(long time) { record("login", "before_cart_close_app", time); }
    public static void onNotBeforeCartCloseAppAtLogin(long time) { record("login", "not_before_cart_close_app", time); }
    public static void onBeforeCartLeaveLogin(long time) { record("login", "before_cart_leave", time); }
    public static void onNotBeforeCartLeaveLogin(long time) { record("login", "not_before_cart_leave", time); }

    // signup
    public static void onBeforeCartSignup(long time) { record("signup", "before_cart_signup", time); }
    /**
     * The signup pairs mirror the login pairs under the "signup" label, so
     * "signup_before_cart_close_app" stays distinct from "login_before_cart_close_app".
     */
    public static void onNotBeforeCartSignup(long time) { record("signup", "not_before_cart_signup", time); }
    public static void onBeforeCartCloseAppAtSignup(long time) { record("signup", "before_cart_close_app", time); }
    public static void onNotBeforeCartCloseAppAtSignup(long time) { record("signup", "not_before_cart_close_app", time); }
    public static void onBeforeCartLeaveSignupScreen(long time) { record("signup", "before_cart_leave", time); }
    public static void onNotBeforeCartLeaveSignupScreen(long time) { record("signup", "not_before_cart_leave", time); }

    // map
    public static void onSelectNewLocation(long time) { record("map", "select_new_location", time); }
    public static void onSelectSameLocation(long time) { record("map", "select_same_location", time); }
    public static void onCloseAppAtMap(long time) { record("map", "close_app", time); }
    public static void onBackOutOfMap(long time) { record("map", "back_out", time); }

    // tip
    public static void onSetTip(long time) { record("tip", "set_tip", time); }
    public static void onBackOutOfTipScreen(long time) { record("tip", "back_out", time); }
    public static void onCloseAppAtTipScreen(long time) { record("tip", "close_app", time); }

    // order later
    public static void onConfirmNewTime(long time) { record("order_later", "confirm_new_time", time); }
    public static void onBackOutOfOrderLater(long time) { record("order_later", "back_out", time); }
    public static void onCloseAppAtOrderLater(long time) { record("order_later", "close_app", time); }

    // checkout
    public static void onEnterNewPhoneNumber(long time) { record("checkout", "enter_new_phone_number", time); }
    /**
     * All checkout steps share the "checkout" label, so only the action tells the steps apart,
     * e.g. "checkout_confirm_payment_canceled" against "checkout_confirm_payment_new_card".
     */
    public static void onCancelNewPhoneNumber(long time) { record("checkout", "cancel_new_phone_number", time); }
    public static void onCloseAppAtEnterPhoneNumber(long time) { record("checkout", "close_app_at_enter_phone_number", time); }
    public static void onConfirmPayment(long time) { record("checkout", "confirm_payment", time); }
    public static void onConfirmPaymentNewCard(long time) { record("checkout", "confirm_payment_new_card", time); }
    public static void onConfirmPaymentCanceled(long time) { record("checkout", "confirm_payment_canceled", time); }
    public static void onCloseAppAtConfirmPayment(long time) { record("checkout", "close_app_at_confirm_payment", time); }
    public static void onNewPaymentNext(long time) { record("checkout", "new_payment_next", time); }
    public static void onNewPaymentCancel(long time) { record("checkout", "new_payment_cancel", time); }
    public static void onCloseAppAtNewPayment(long time) { record("checkout", "close_app_at_new_payment", time); }
    public static void onCloseAppAtBillingAddress(long time) { record("checkout", "close_app_at_billing_address", time); }
    public static void onConfirmOrderConfirmed(long time) { record("checkout", "confirm_order_confirmed", time); }
    public static void onConfirmOrderCanceled(long time) { record("checkout", "confirm_order_canceled", time); }
    public static void onCloseAppAtConfirmOrder(long time) { record("checkout", "close_app_at_confirm_order", time); }
    public static void onOrderFinalized(long time) { record("checkout", "order_finalized", time); }
}
