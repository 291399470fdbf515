// Stand-in for the Facebook SDK's CallbackManager (Facebook login is a sign-in service that cannot be
// had here). The stand-in login (login.LoginManager) answers at once without starting an activity, so
// there is never a result for it to handle.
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
