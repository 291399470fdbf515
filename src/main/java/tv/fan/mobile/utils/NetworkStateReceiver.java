/*
 * On any broadcast it rechecks network availability and calls onConnect or onDisconnect on the one
 * registered listener, if one is set.
 */
package tv.fan.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fan.mobile.FanTv;
import tv.fan.mobile.interfaces.NetworkStateListener;

public class NetworkStateReceiver extends BroadcastReceiver {
	NetworkStateListener mNetworkStateListener;

	public void addListener(NetworkStateListener networkStateListener) {
		// Replaces any earlier listener; only one is kept.
		this.mNetworkStateListener = networkStateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's contents are not examined; availability is checked through the application
		// context.
		if (NetworkUtils.isNetworkAvailable(FanTv.getAppContext())) {
			if (mNetworkStateListener != null) {
				mNetworkStateListener.onConnect();
			}
		} else {
			if (mNetworkStateListener != null) {
				mNetworkStateListener.onDisconnect();
			}
		}
	}
}
