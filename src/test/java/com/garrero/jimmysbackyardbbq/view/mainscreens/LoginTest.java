/*
 * Drives the login screen under Robolectric, starting the app again before each test and keeping
 * the shared credentials controller in a field for the checks. Each test reaches the screen either
 * from the hub's sidebar or by starting it directly, then calls signIn. That helper taps the email
 * button twice, typing the fields in between, and waits for the server. The tests cover a
 * successful sign-in that keeps an item already in the cart, local errors for empty fields, the
 * server's message for a wrong password, and a Facebook tap that ends in a failure modal.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.PASSWORD;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.follow;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.idle;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.message;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.modal;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.showsError;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.controller.app.AppShoppingCartController;
import com.garrero.jimmysbackyardbbq.model.CNMenu;
import com.garrero.jimmysbackyardbbq.model.CNShoppingCartItem;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Taken from getInstance after startApp in setUp, so every test reads it only once the app has
     * been started.
     */
    private AppCredentialsController creds;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        creds = AppCredentialsController.getInstance();
    }

    /** Reveals the email fields (the first tap on the email button), types, taps it again and waits for the answer. */
    static void signIn(LoginActivity login, String email, String password) {
        login.findViewById(R.id.login_garrero_wrapper).performClick();
        // Gives the revealed fields half a second before anything is typed into them.
        idle(500);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        // The second tap submits, and waitForServer then holds until the login call answers.
        login.findViewById(R.id.login_garrero_wrapper).performClick();
        AccountScreens.waitForServer(login);
    }

    @Test
    public void signInFromTheSidebarKeepsTheCart() {
        // signUp returns the new account's email, and the logout makes the sidebar offer sign-in.
        String email = AccountScreens.signUp();
        creds.logout();
        AccountScreens.loadRestaurants();
        AppDataController data = AppDataController.getInstance();
        // The menus must be LOADED before an item can be taken from them for the cart.
        data.downloadCurrentRestaurantMenus();
        AppTestSupport.idleUntil(() -> data.getMenuState() == AppDataController.MenuState.LOADED);
        // Adds the first item of the first menu that has any, then breaks, so exactly one item is
        // in the cart before login.
        for (CNMenu menu : data.getMenus()) {
            if (menu.getItems() != null && menu.getItems().length > 0) {
                AppShoppingCartController.getInstance().addToCart(new CNShoppingCartItem(menu.getItems()[0]));
                break;
            }
        }

        MobileHubActivity hub = AccountScreens.start(MobileHubActivity.class, new Intent()).get();
        AccountScreens.sidebarOption(hub, R.string.sidebar_login).performClick();
        LoginActivity login = follow(hub, LoginActivity.class).get();
        signIn(login, email, PASSWORD);

        assertTrue(creds.isLoggedIn());
        // isFinishing shows the screen closed itself after the successful sign-in.
        assertTrue(login.isFinishing());
        // getTotalQuantity gives a String, so "1" shows the cart item from before login is still
        // there afterwards.
        assertEquals("1", AppShoppingCartController.getInstance().getTotalQuantity());
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        LoginActivity login = AccountScreens.start(LoginActivity.class, new Intent()).get();
        // With both fields empty, both fields are marked and no account is signed in.
        signIn(login, "", "");
        assertTrue(showsError((TextView) login.findViewById(R.id.email)));
        assertTrue(showsError((TextView) login.findViewById(R.id.password)));
        assertFalse(creds.isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsTheServersPasswordError() {
        String email = AccountScreens.signUp();
        creds.logout();
        LoginActivity login = AccountScreens.start(LoginActivity.class, new Intent()).get();
        signIn(login, email, "not-the-password");

        assertFalse(creds.isLoggedIn());
        // The exact text the credentials controller keeps from the server's answer; only the
        // password field is marked and the screen stays open.
        assertEquals("The password is not correct.", creds.getPasswordError());
        assertTrue(showsError((TextView) login.findViewById(R.id.password)));
        assertFalse(showsError((TextView) login.findViewById(R.id.email)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookIsNotHereAndSaysSo() {
        LoginActivity login = AccountScreens.start(LoginActivity.class, new Intent()).get();
        // a screen's answer that comes before any Facebook sign-in was started in this process
        LoginActivity.callbackmanager = null;
        // A cancelled result with null data, arriving while the callback manager is null, must
        // leave the screen open.
        login.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_facebook_wrapper).performClick();
        idle(300);

        // After the tap and 300 ms of idle, a MessageDialog with the Facebook failure message is
        // on screen.
        MessageDialog dialog = modal(login, MessageDialog.class);
        assertNotNull(dialog);
        assertEquals(login.getString(R.string.modal_fb_fail_msg), message(dialog));
        assertFalse(creds.isLoggedIn());
    }
}
