package com.garrero.jimmysbackyardbbq.view.mainscreens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.jimmysbackyardbbq.AppTestSupport;
import com.garrero.jimmysbackyardbbq.R;
import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.controller.app.AppDataController;
import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;
import com.garrero.jimmysbackyardbbq.view.extension.CNEditText;
import com.garrero.jimmysbackyardbbq.view.modal.BaseModal;
import com.garrero.jimmysbackyardbbq.view.modal.LoadingDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the account tests share: accounts on the server stand-in, the screens' dialogs and fields. */
final class AccountScreens {

    /**
     * Every test account uses this password; serverAccount logs in with it.
     */
    static final String PASSWORD = "smoked-brisket";

    private static int count;

    private AccountScreens() {
    }

    static String newEmail() {
        // The counter keeps addresses distinct when two calls read the same nanoTime.
        return "pit" + System.nanoTime() + "-" + (++count) + "@example.com";
    }

    /** Creates an account through the app's credentials controller; the app is then signed in to it. */
    static String signUp() {
        String email = newEmail();
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail(email);
        creds.setPassword(PASSWORD);
        creds.setFirstName("Pat");
        creds.setLastName("Smoker");
        creds.setIsOptOut(false);
        final AtomicBoolean done = new AtomicBoolean();
        // A failure throws from inside the callback; the wait below ends only on onComplete.
        creds.createUser(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(FailureReason failureReason) {
                throw new AssertionError("sign-up failed: " + failureReason);
            }

            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        // Runs the app until onComplete has been called, so the email is returned only after the
        // sign-up call has completed.
        AppTestSupport.idleUntil(done::get);
        return email;
    }

    /** Loads the restaurants the way the splash screen does. */
    static void loadRestaurants() {
        final AtomicBoolean done = new AtomicBoolean();
        AppDataController.getInstance().downloadRestaurants(new OnTaskCompleted() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(FailureReason failureReason) {
                throw new AssertionError("restaurants not loaded: " + failureReason);
            }

            @Override
            public void onComplete() {
                done.set(true);
            }
        });
        AppTestSupport.idleUntil(done::get);
    }

    /** Runs the main looper for a while (animations, posted work). */
    static void idle(long millis) {
        // Advances the main looper's clock, running delayed work that falls within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the screen the activity started last (and checks that it is of the given class). */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next screen
        // started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return start(type, next);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The last shown modal of the given class, or null. */
    static <T extends Fragment> T modal(FragmentActivity activity, Class<T> type) {
        // Searching from the end finds the newest match; isAdded skips fragments no longer
        // attached.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Waits until the screen's loading wheel (shown while a call is out) is gone. */
    static void waitForServer(FragmentActivity activity) {
        // Gives the call time to put its loading dialog up; checking at once could find no dialog
        // yet and return before the reply.
        idle(100);
        AppTestSupport.idleUntil(() -> modal(activity, LoadingDialog.class) == null);
    }

    /** Types into a field of a modal. */
    static void typeIn(BaseModal modal, int id, String text) {
        ((TextView) modal.getDialog().findViewById(id)).setText(text);
    }

    static TextView field(BaseModal modal, int id) {
        return (TextView) modal.getDialog().findViewById(id);
    }

    /** The message text of a MessageDialog or YesNoDialog. */
    static String message(BaseModal modal) {
        return ((TextView) modal.getDialog().findViewById(10)).getText().toString();
    }

    /** Taps the confirm button of a modal (the last of its buttons: OK, Yes, Done, Save). */
    static void confirm(BaseModal modal) {
        confirmButton(modal).performClick();
        idle(300);
    }

    static View confirmButton(BaseModal modal) {
        ViewGroup buttons = (ViewGroup) modal.getDialog().findViewById(R.id.modal_buttons);
        // The confirm button is always the last child of modal_buttons.
        return buttons.getChildAt(buttons.getChildCount() - 1);
    }

    /** True while the field is shown in the app's error colour. */
    static boolean showsError(TextView field) {
        // Runs pending work first, so the colour reflects the text last typed.
        idle(400);
        return field.getCurrentTextColor() == field.getResources().getColor(R.color.app_error_color);
    }

    static String errorMessage(CNEditText field) {
        return field.getErrorTextModule().getErrorMessage();
    }

    /** The sidebar entry with the given text, or null. */
    static View sidebarOption(MobileHubActivity hub, int text) {
        ViewGroup items = (ViewGroup) hub.findViewById(R.id.sb_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = (TextView) items.getChildAt(i).findViewById(R.id.sidebar_item_text);
            // Rows are matched on their label text rather than position; null when none matches.
            if (label != null && hub.getString(text).contentEquals(label.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a settings list (R.id.ac_items) whose text is the given string. */
    static View settingsItem(Activity activity, int text) {
        ViewGroup items = (ViewGroup) activity.findViewById(R.id.ac_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView label = (TextView) items.getChildAt(i).findViewById(R.id.as_item_text);
            if (label != null && activity.getString(text).contentEquals(label.getText())) {
                return items.getChildAt(i);
            }
        }
        // Unlike sidebarOption, a missing row fails the test at once.
        throw new AssertionError("no settings item " + activity.getString(text));
    }

    /** A finger tap on a view (down, then up). */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events land at (1,1) inside the view; the up comes 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The account as the server stand-in has it now (its login reply). */
    static JSONObject serverAccount(String email) {
        try {
            // Logs in as the account over HTTP and returns the reply body, which carries the
            // account's saved data.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    GarreRoApplication.getConfigString("garrero_api_url", "") + "/users/login").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String body = new JSONObject().put("email", email).put("password", PASSWORD).toString();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any network, HTTP or JSON failure fails the test.
            throw new AssertionError("the server did not answer", e);
        }
    }
}
