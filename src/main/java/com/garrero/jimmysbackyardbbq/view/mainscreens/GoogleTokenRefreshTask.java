package com.garrero.jimmysbackyardbbq.view.mainscreens;

import android.content.Intent;
import android.os.AsyncTask;

import com.garrero.jimmysbackyardbbq.controller.GarreRoApplication;
import com.garrero.jimmysbackyardbbq.model.CNUser;
import com.garrero.jimmysbackyardbbq.util.GoogleUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Refreshes the Google token of a Google user on the splash screen, then
 * logs the user in again.
 */
class GoogleTokenRefreshTask extends AsyncTask<Void, Void, String> {
   final SplashScreenActivity activity;

   private boolean needsRecovery;
   private String authErrorMessage;

   GoogleTokenRefreshTask(SplashScreenActivity activity) {
      this.activity = activity;
   }

   @Override
   protected String doInBackground(Void... params) {
      CNUser user = this.activity.appCreds.getUser();
      try {
         return GoogleUtil.getAuthToken(this.activity, user.getGooglePlusAccountName());
      } catch (UserRecoverableAuthException e) {
         this.needsRecovery = true;
      } catch (GoogleAuthException e) {
         this.authErrorMessage = e.getMessage();
      } catch (IOException e) {
         this.authErrorMessage = e.getMessage();
      }
      return null;
   }

   @Override
   protected void onPostExecute(String authToken) {
      if (authToken != null) {
         this.activity.appCreds.getUser().setGoogleLoginToken(authToken);
         this.activity.appCreds.login(new GoogleTokenLoginCallback(this));
      } else if (this.needsRecovery) {
         Intent intent = new Intent(this.activity, AuthRecoverActivity.class);
         this.activity.startActivityForResult(intent, SplashScreenActivity.REQUEST_AUTHORIZATION);
      } else {
         GarreRoApplication.Log(this.authErrorMessage);
         this.activity.userRefreshFailed();
      }
   }
}
