/*
 * Passes the "my list updated" broadcast action on to a listener, with no data, and ignores every
 * other action.
 */
package tv.fan.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fan.mobile.interfaces.MyListUpdateListener;

public class MyListUpdateReceiver extends BroadcastReceiver {
	private final MyListUpdateListener mMyListUpdateListener;

	public MyListUpdateReceiver(MyListUpdateListener myListUpdateListener) {
		// Rejecting null up front lets onReceive call the listener without a null check.
		if (myListUpdateListener == null) {
			throw new NullPointerException("listUpdateListener is null");
		}
		mMyListUpdateListener = myListUpdateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("tv.fan.mobile.custom.intent.action.MY_LIST_UPDATED".equals(intent
				.getAction())) {
			mMyListUpdateListener.onMyListUpdated();
		}
	}

}
