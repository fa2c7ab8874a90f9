package com.garrero.jimmysbackyardbbq.view.mainscreens;

import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;

import siftscience.android.Sift;

class GoogleTokenLoginCallback implements OnTaskCompleted {
   final GoogleTokenRefreshTask task;

   GoogleTokenLoginCallback(GoogleTokenRefreshTask task) {
      this.task = task;
   }

   public void onComplete() {
   }

   public void onFail(FailureReason reason) {
      this.task.activity.userRefreshFailed();
   }

   public void onSuccess() {
      Sift.get().setUserId(this.task.activity.appCreds.getUser().getCnId());
      this.task.activity.userRefreshCompleted = true;
      this.task.activity.showMobileHub();
   }
}
