// Stand-in for Google Play services' GoogleSignInApi (Google sign-in is a sign-in service that
// cannot be had here). It signs in at once with the ID token that the test or the start put in
// sIdToken. The sign-in intent names no activity: whoever plays the phone answers the activity's
// startActivityForResult (any result, any data), and getSignInResultFromIntent then gives a success
// whose account carries sIdToken, or, when sIdToken is null, a cancelled sign-in (status 12501,
// no resolution). revokeAccess succeeds at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /**
     * Status code of a cancelled sign-in.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The Google ID token the next sign-in returns; null makes it a cancelled sign-in.
     */
    public static String sIdToken;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (sIdToken != null) {
            return new GoogleSignInResult(new GoogleSignInAccount(sIdToken), new Status(0));
        }
        return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED, "Sign in cancelled"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}
