/*
 * Drives the sign-up screen under Robolectric once AppTestSupport.startApp has run. fill types a
 * fixed first and last name plus the given email and password. submit taps the sign-up wrapper and
 * idles until the activity is no longer locked. Each test then checks the AppCredentialsController
 * session, field errors, modals or started intents. The tests share one credentials controller,
 * fetched in setUp after the app has been started.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.PASSWORD;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.errorMessage;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.follow;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.message;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.modal;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.model.CNRestaurantAddress;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    /**
     * Fetched only after AppTestSupport.startApp in setUp; the tests read login state, username
     * and the user's opt-out flag from it.
     */
    private AppCredentialsController creds;

    @Before
    public void setUp() {
        AppTestSupport.startApp();
        creds = AppCredentialsController.getInstance();
    }

    /**
     * Only email and password vary between tests, so the names stay fixed. It returns the same
     * activity so a call can be chained straight into submit, as the Canadian test does.
     */
    private static SignupActivity fill(SignupActivity signup, String email, String password) {
        type(signup, R.id.signup_first_name, "Pat");
        type(signup, R.id.signup_last_name, "Smoker");
        type(signup, R.id.signup_email, email);
        type(signup, R.id.signup_password, password);
        return signup;
    }

    /**
     * isLocked is polled so that assertions run only after the attempt has finished and the screen
     * has unlocked. If the screen never locks, for example when local checks refuse the input, the
     * condition holds at once.
     */
    private static void submit(SignupActivity signup) {
        signup.findViewById(R.id.login_signup_wrapper).performClick();
        AppTestSupport.idleUntil(() -> !signup.isLocked());
    }

    /**
     * Opens SignupActivity directly with an empty intent, skipping the login screen.
     */
    private static SignupActivity openSignup() {
        return AccountScreens.start(SignupActivity.class, new Intent()).get();
    }

    @Test
    public void signUpFromLoginSignsIn() {
        // Going through login, rather than opening signup directly, lets the test check afterwards
        // that login also finishes once sign-in succeeds.
        ActivityController<LoginActivity> login = AccountScreens.start(LoginActivity.class, new Intent());
        login.get().findViewById(R.id.login_signup).performClick();
        SignupActivity signup = follow(login.get(), SignupActivity.class).get();

        // With empty fields the sign-up wrapper is not clickable; after fill it is.
        assertFalse(signup.findViewById(R.id.login_signup_wrapper).isClickable());
        String email = AccountScreens.newEmail();
        fill(signup, email, PASSWORD);
        assertTrue(signup.findViewById(R.id.login_signup_wrapper).isClickable());
        submit(signup);

        assertTrue(creds.isLoggedIn());
        assertEquals(email, creds.getUsername());
        // A new account at the default restaurant is not opted out, unlike the Canadian case
        // below.
        assertFalse(creds.getUser().getIsOptOut());
        assertTrue(signup.isFinishing());
        // Pausing and resuming brings login back to the foreground, where it is expected to see
        // the signed-in session and finish itself.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void emailWithoutAtAndShortPasswordAreRefused() {
        // Both inputs fail before any sign-in: the email has no "@", and "short" has five
        // characters. An error is expected on each field.
        SignupActivity signup = fill(openSignup(), "pat.example.com", "short");
        submit(signup);

        assertEquals(signup.getString(R.string.error_invalid_email),
                errorMessage((CNEditText) signup.findViewById(R.id.signup_email)));
        assertEquals(signup.getString(R.string.error_password_too_short),
                errorMessage((CNEditText) signup.findViewById(R.id.signup_password)));
        assertFalse(creds.isLoggedIn());
        assertFalse(signup.isFinishing());
    }

    @Test
    public void takenEmailShowsTheServersError() {
        // logout clears the session, so the second attempt with the same email is made while
        // signed out and is refused as taken.
        String email = AccountScreens.signUp();
        creds.logout();
        SignupActivity signup = fill(openSignup(), email, PASSWORD);
        submit(signup);

        assertFalse(creds.isLoggedIn());
        // The server's text is compared literally, not through a string resource. It shows both as
        // the email field's error and inside a MessageDialog.
        assertEquals("An account already exists for this email address.",
                errorMessage((CNEditText) signup.findViewById(R.id.signup_email)));
        assertTrue(message(modal(signup, MessageDialog.class)).contains("An account already exists for this email address."));
    }

    @Test
    public void aCanadianRestaurantSignsUpOptedOut() throws Exception {
        // The selected restaurant's private countryAlpha2 is set to "CA" by reflection. The next
        // sign-up then happens at a Canadian restaurant, and the new user is expected to be opted
        // out.
        AccountScreens.loadRestaurants();
        CNRestaurantAddress address = AppDataController.getInstance().getSelectedRestaurant().getAddress();
        Field country = CNRestaurantAddress.class.getDeclaredField("countryAlpha2");
        country.setAccessible(true);
        country.set(address, "CA");

        submit(fill(openSignup(), AccountScreens.newEmail(), PASSWORD));

        assertTrue(creds.isLoggedIn());
        assertTrue(creds.getUser().getIsOptOut());
    }

    @Test
    public void termsAndPrivacyOpenTheirLinks() {
        // The controller is kept so the screen can be paused and resumed between the two taps.
        // getNextStartedActivity pops one intent per call, so the final null check proves no third
        // activity was started.
        ActivityController<SignupActivity> controller = AccountScreens.start(SignupActivity.class, new Intent());
        SignupActivity signup = controller.get();
        signup.findViewById(R.id.signup_terms_link1).performClick();
        Intent terms = shadowOf(signup).getNextStartedActivity();
        controller.pause().resume();
        signup.findViewById(R.id.signup_terms_link2).performClick();
        Intent privacy = shadowOf(signup).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals(Uri.parse(signup.getString(R.string.url_terms)), terms.getData());
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(signup.getString(R.string.url_privacy)), privacy.getData());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}
