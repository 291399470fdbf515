// Stand-in for Google Play services' GoogleApiClient (Google sign-in is a sign-in service that cannot
// be had here; see auth.api.signin.GoogleSignInApi). An auto-managed client is connected as soon as
// it is built (the real one connects when its activity starts); connect() connects at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    private boolean mConnected;

    private GoogleApiClient() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    public void connect() {
        mConnected = true;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        private boolean mAutoManage;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            mAutoManage = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /**
         * Builds even with no API added; the real builder throws then.
         */
        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient();
            if (mAutoManage) {
                client.connect();
            }
            return client;
        }
    }
}
