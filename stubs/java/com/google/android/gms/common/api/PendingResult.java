// Stand-in for Google Play services' PendingResult (see auth.api.signin.GoogleSignInApi): the
// stand-in's results are ready at once, so the callback runs as soon as it is set.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
