/*
 * Checks the account settings screen under Robolectric: how it shows the signed-in user, signing
 * out from it or from the hub sidebar, which rows ask for sign-in first, the push-notification and
 * promotions switches, and the about and terms links. Screens are started directly or reached by
 * following the intent a click recorded. Between clicks on one settings screen its controller is
 * paused and resumed. openHub loads restaurants before it builds the hub.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.PASSWORD;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.confirm;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.follow;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.message;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.modal;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.settingsItem;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.sidebarOption;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.view.customdraw.SwitchView;
import com.garrero.jimmysbackyardbbq.view.modal.YesNoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The app's credentials controller; tests ask it whether a user is logged in and read the
     * user's flags.
     */
    private AppCredentialsController creds;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        creds = AppCredentialsController.getInstance();
    }

    private static MobileHubActivity openHub() {
        // loadRestaurants runs until its callback completes, so the hub is built with its data
        // already loaded.
        AccountScreens.loadRestaurants();
        return AccountScreens.start(MobileHubActivity.class, new Intent()).get();
    }

    private static ActivityController<AccountSettingsActivity> openSettings() {
        return AccountScreens.start(AccountSettingsActivity.class, new Intent());
    }

    @Test
    public void settingsFromTheSidebarShowTheUserAndSignOut() {
        AccountScreens.signUp();
        MobileHubActivity hub = openHub();
        sidebarOption(hub, R.string.sidebar_settings).performClick();
        AccountSettingsActivity settings = follow(hub, AccountSettingsActivity.class).get();

        // The name is the first and last name given at sign-up; the login type shows the app's own
        // account label.
        assertEquals("Pat Smoker", ((TextView) settings.findViewById(R.id.as_login_name)).getText().toString());
        assertEquals(settings.getString(R.string.as_garrero), ((TextView) settings.findViewById(R.id.as_login_type)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ac_subtitle).getVisibility());

        // Signing out asks first. Only confirming the YesNoDialog logs out, after which the same
        // screen hides its subtitle.
        settings.findViewById(R.id.as_logout_icon).performClick();
        AccountScreens.idle(100);
        YesNoDialog sure = modal(settings, YesNoDialog.class);
        assertEquals(settings.getString(R.string.as_logout), message(sure));
        confirm(sure);

        assertFalse(creds.isLoggedIn());
        assertEquals(View.GONE, settings.findViewById(R.id.ac_subtitle).getVisibility());
    }

    @Test
    public void signOutFromTheSidebar() {
        AccountScreens.signUp();
        MobileHubActivity hub = openHub();
        sidebarOption(hub, R.string.sidebar_logout).performClick();
        AccountScreens.idle(100);
        confirm(modal(hub, YesNoDialog.class));

        assertFalse(creds.isLoggedIn());
        // After sign-out the hub starts the login screen; follow throws if any other screen was
        // started.
        follow(hub, LoginActivity.class);
    }

    @Test
    public void accountItemsAskToSignInFirst() {
        String email = AccountScreens.signUp();
        // The user is logged out before the screen is built, so its subtitle starts hidden.
        creds.logout();
        ActivityController<AccountSettingsActivity> controller = openSettings();
        AccountSettingsActivity settings = controller.get();
        assertEquals(View.GONE, settings.findViewById(R.id.ac_subtitle).getVisibility());

        for (int item : new int[] {R.string.as_address_book, R.string.as_phone_book, R.string.as_payment_methods}) {
            // Each of these rows starts login instead of its own screen.
            settingsItem(settings, item).performClick();
            follow(settings, LoginActivity.class);
            // Each read takes one started intent, so a null here shows that the click started one
            // activity and the resume started none.
            controller.pause().resume();
            assertEquals(null, shadowOf(settings).getNextStartedActivity());
        }

        // Promotions also asks for sign-in, but once signing in succeeds, resuming the screen goes
        // on to Promotions itself.
        settingsItem(settings, R.string.as_promotions).performClick();
        LoginActivity login = follow(settings, LoginActivity.class).get();
        LoginTest.signIn(login, email, PASSWORD);
        controller.pause().resume();
        follow(settings, PromotionsActivity.class);
    }

    @Test
    public void pushNotificationsSwitchIsSaved() {
        AccountScreens.signUp();
        AccountSettingsActivity settings = openSettings().get();
        SwitchView push = (SwitchView) settings.findViewById(R.id.as_switch);
        assertFalse(push.isSelected());
        long now = SystemClock.uptimeMillis();
        // A down then cancel gesture built by hand, like AccountScreens.tap but ending in
        // ACTION_CANCEL.
        push.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertFalse(push.isSelected());                      // a cancelled touch changes nothing
        // A new account starts with notifications on.
        assertTrue(creds.getUser().getNotificationsOn());

        // A full tap turns the flag off in memory at once. The copy on disk may change later, so
        // the test keeps loading a fresh CNUser until it sees the change.
        tap(push);

        assertFalse(creds.getUser().getNotificationsOn());
        AppTestSupport.idleUntil(() -> {
            CNUser saved = new CNUser();
            return saved.loadFromDisk() && !saved.getNotificationsOn();
        });
    }

    @Test
    public void aboutAndTermsOpenTheirLinks() {
        ActivityController<AccountSettingsActivity> controller = openSettings();
        AccountSettingsActivity settings = controller.get();
        settingsItem(settings, R.string.as_about).performClick();
        // Each getNextStartedActivity call takes one intent, so the two links are read in click
        // order.
        Intent about = shadowOf(settings).getNextStartedActivity();
        controller.pause().resume();
        settingsItem(settings, R.string.as_terms).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();

        // Both rows send ACTION_VIEW intents for URLs from string resources, not app screens.
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.url_restaurant_website)), about.getData());
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(settings.getString(R.string.url_terms)), terms.getData());
    }

    @Test
    public void promotionsOptOutUpdatesTheUserOnTheServer() {
        String email = AccountScreens.signUp();
        AccountSettingsActivity settings = openSettings().get();
        settingsItem(settings, R.string.as_promotions).performClick();
        PromotionsActivity promotions = follow(settings, PromotionsActivity.class).get();
        SwitchView optOut = (SwitchView) promotions.findViewById(R.id.pms_switch);
        // The opt-out switch reflects is_optout, which sign-up sets to false.
        assertFalse(optOut.isSelected());

        tap(optOut);

        assertTrue(optOut.isSelected());
        assertTrue(creds.getUser().getIsOptOut());
        // The user's flag changes at once; the server is polled through repeated logins until
        // is_optout reads true.
        AppTestSupport.idleUntil(() -> AccountScreens.serverAccount(email).optBoolean("is_optout"));
    }
}
