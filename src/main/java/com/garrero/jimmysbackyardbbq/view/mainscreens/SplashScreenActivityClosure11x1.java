package com.garrero.jimmysbackyardbbq.view.mainscreens;

import com.garrero.jimmysbackyardbbq.util.FailureReason;
import com.garrero.jimmysbackyardbbq.util.OnTaskCompleted;

import siftscience.android.Sift;

class SplashScreenActivityClosure11x1 implements OnTaskCompleted {
   final SplashScreenActivityClosure11 closure;

   SplashScreenActivityClosure11x1(SplashScreenActivityClosure11 closure) {
      this.closure = closure;
   }

   public void onComplete() {
   }

   public void onFail(FailureReason reason) {
      this.closure.activity.userRefreshFailed();
   }

   public void onSuccess() {
      Sift.get().setUserId(this.closure.activity.appCreds.getUser().getCnId());
      this.closure.activity.userRefreshCompleted = true;
      this.closure.activity.showMobileHub();
   }
}
