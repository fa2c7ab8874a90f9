/*
 * Runs the token request on a worker thread and can loop: a UserRecoverableAuthException makes
 * onPostExecute open the intent it carries, and RESULT_OK from that screen makes onActivityResult
 * call requestToken again. The user may therefore see the recovery screen more than once. Any
 * other exception, or any other answer from the recovery screen, ends with RESULT_CANCELED.
 */
package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.controller.app.AppCredentialsController;
import com.garrero.jimmysbackyardbbq.util.GoogleUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Lets the user fix a Google sign-in problem: requests the token again and,
 * when Google asks the user to act, shows Google's recovery screen. Finishes
 * with RESULT_OK once a token can be had, and with RESULT_CANCELED otherwise.
 */
public class AuthRecoverActivity extends Activity {

    /**
     * onActivityResult checks this request code to tell the recovery screen's answer apart from
     * any other result.
     */
    private static final int REQUEST_RECOVER = 508;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestToken();
    }

    private void requestToken() {
        final String account = AppCredentialsController.getInstance().getUser().getGooglePlusAccountName();

        new AsyncTask<Void, Void, String>() {

            // Written on the worker thread and read in onPostExecute, which AsyncTask runs after
            // doInBackground, so the read sees the write.
            Intent recoverIntent;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    return GoogleUtil.getAuthToken(AuthRecoverActivity.this, account);
                } catch (UserRecoverableAuthException e) {
                    recoverIntent = e.getIntent();
                } catch (GoogleAuthException e) {
                    GarreRoApplication.Log(e.getMessage());
                } catch (IOException e) {
                    GarreRoApplication.Log(e.getMessage());
                }
                // This line is reached only after a caught exception, so a null token tells
                // onPostExecute to open the recovery screen or to cancel.
                return null;
            }

            @Override
            protected void onPostExecute(String authToken) {
                if (authToken != null) {
                    setResult(RESULT_OK);
                    finish();
                } else if (recoverIntent != null) {
                    startActivityForResult(recoverIntent, REQUEST_RECOVER);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of Google's screen gives RESULT_CANCELED, which ends this activity instead
        // of retrying.
        if (requestCode == REQUEST_RECOVER && resultCode == RESULT_OK) {
            requestToken();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
