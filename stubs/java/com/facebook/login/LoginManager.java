// Stand-in for the Facebook SDK's LoginManager (Facebook login is a sign-in service that cannot be
// had here). It signs in at once with the token that the test or the start put in sAccessToken:
// logInWithReadPermissions calls the registered callback's onSuccess with that token before it
// returns, or onCancel when no token is set. No activity is started and nothing leaves the device.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    /**
     * The Facebook access token the next login returns; null makes it a cancelled login.
     */
    public static String sAccessToken;

    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * Does nothing, unlike the SDK's, which clears the current access token and profile.
     */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (mCallback == null) {
            return;
        }
        if (sAccessToken != null) {
            mCallback.onSuccess(new LoginResult(new AccessToken(sAccessToken)));
        } else {
            mCallback.onCancel();
        }
    }
}
