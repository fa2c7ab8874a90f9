/*
 * Robolectric tests of the reset-password screen against the stub server. The first test follows
 * the whole path: the login screen's forgot-password link, the code the server issued for the
 * email, the new password, and signing in with it. The other tests cover the messages for a
 * missing or unknown email and for a password that is too short or does not match. AccountScreens
 * helpers type into fields, find the shown modal and confirm it, and tapForMessage ties a button
 * tap to the MessageDialog it ends with.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.confirm;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.errorMessage;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.follow;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.message;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.modal;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.showsError;
import static com.garrero.jimmysbackyardbbq.view.mainscreens.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.extension.ErrorTextModule;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;
import com.garrero.jimmysbackyardbbq.view.modal.MessageDialog;
import com.garrero.stubs.server.OrderingServer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private OrderingServer server;
    private AppCredentialsController creds;

    @Before
    public void setUp() {
        server = AppTestSupport.startApp();
        creds = AppCredentialsController.getInstance();
    }

    /** Taps a button of the screen and waits for the message it ends with. */
    private static MessageDialog tapForMessage(ResetPasswordActivity reset, int button) {
        reset.findViewById(button).performClick();
        // The message may follow a server round trip, so the looper runs until the dialog appears
        // and it is then looked up again.
        AppTestSupport.idleUntil(() -> modal(reset, MessageDialog.class) != null);
        return modal(reset, MessageDialog.class);
    }

    @Test
    public void resetFromLoginSetsTheNewPassword() {
        // signUp returns the new account's email, and logout brings back the signed-out login
        // screen.
        String email = AccountScreens.signUp();
        creds.logout();
        LoginActivity login = AccountScreens.start(LoginActivity.class, new Intent()).get();
        login.findViewById(R.id.login_forgot_password).performClick();
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class).get();

        type(reset, R.id.reset_email, email);
        MessageDialog sent = tapForMessage(reset, R.id.reset_send_wrapper);
        assertEquals(reset.getString(R.string.modal_fp_success, email), message(sent));
        confirm(sent);

        // The code is the one the stub server issued for this email when the send step ran.
        type(reset, R.id.reset_key, server.resetCodeFor(email));
        type(reset, R.id.reset_password1, "new-rub-2024");
        type(reset, R.id.reset_password2, "new-rub-2024");
        MessageDialog done = tapForMessage(reset, R.id.reset_wrapper);
        assertEquals(reset.getString(R.string.modal_fp_reset_success), message(done));
        confirm(done);
        // Confirming the success message finishes the reset screen.
        assertTrue(reset.isFinishing());

        // the next login screen offers the email, and the new password signs in
        LoginActivity again = AccountScreens.start(LoginActivity.class, new Intent()).get();
        // The next login screen is prefilled with the email used for the reset.
        assertEquals(email, ((TextView) again.findViewById(R.id.email)).getText().toString());
        LoginTest.signIn(again, email, "new-rub-2024");
        assertTrue(creds.isLoggedIn());
    }

    @Test
    public void missingOrUnknownEmailShowsItsError() {
        ResetPasswordActivity reset = AccountScreens.start(ResetPasswordActivity.class, new Intent()).get();
        MessageDialog empty = tapForMessage(reset, R.id.reset_send_wrapper);
        assertEquals(reset.getString(R.string.modal_fp_no_email_message), message(empty));
        confirm(empty);

        // newEmail gives an address with no account, so the server answers "no user" and the email
        // field is marked.
        type(reset, R.id.reset_email, AccountScreens.newEmail());
        MessageDialog unknown = tapForMessage(reset, R.id.reset_send_wrapper);
        assertEquals(reset.getString(R.string.modal_fp_no_user), message(unknown));
        assertTrue(showsError((TextView) reset.findViewById(R.id.reset_email)));
    }

    @Test
    public void tooShortOrNotMatchingPasswordsAreRefused() throws Exception {
        ResetPasswordActivity reset = AccountScreens.start(ResetPasswordActivity.class, new Intent()).get();
        type(reset, R.id.reset_email, AccountScreens.newEmail());
        // The key is arbitrary, because the passwords are refused before any request is sent.
        type(reset, R.id.reset_key, "123456");
        type(reset, R.id.reset_password1, "short");
        type(reset, R.id.reset_password2, "short");
        reset.findViewById(R.id.reset_wrapper).performClick();
        AccountScreens.idle(300);
        assertEquals(reset.getString(R.string.error_password_too_short),
                errorMessage((CNEditText) reset.findViewById(R.id.reset_password1)));
        // No loading dialog means the request never started.
        assertNull(modal(reset, LoadingDialog.class));

        // the field's message shows on focus; tapped again unchanged, the message is replaced, not stacked
        CNEditText pass1 = reset.findViewById(R.id.reset_password1);
        pass1.requestFocus();
        // Reads the private popup of the field's error module by reflection, so the same window
        // can be checked after the next tap.
        PopupWindow first = popup(pass1);
        assertTrue(first.isShowing());
        reset.findViewById(R.id.reset_wrapper).performClick();
        AccountScreens.idle(300);
        // Tapping again with the same error dismisses the first popup, so a new one replaces it
        // rather than stacking on top.
        assertFalse(first.isShowing());

        type(reset, R.id.reset_password1, "long-enough-1");
        type(reset, R.id.reset_password2, "long-enough-2");
        // Both passwords are long enough but differ in their last character, so the mismatch
        // message appears, the second field is marked and nobody is signed in.
        MessageDialog mismatch = tapForMessage(reset, R.id.reset_wrapper);
        assertEquals(reset.getString(R.string.modal_fp_pass_no_match), message(mismatch));
        assertTrue(showsError((TextView) reset.findViewById(R.id.reset_password2)));
        assertFalse(creds.isLoggedIn());
    }

    private static PopupWindow popup(CNEditText field) throws Exception {
        // The field is private, so renaming popupWindow breaks this helper at run time.
        Field popup = ErrorTextModule.class.getDeclaredField("popupWindow");
        popup.setAccessible(true);
        return (PopupWindow) popup.get(field.getErrorTextModule());
    }
}
