// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (no Facebook here).
// The callback manager routes activity results from the Facebook login screen to the registered callbacks;
// as that screen is never started here, no activity result belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
