/*
 * Receives broadcasts and passes the "my list contents modified" action to a listener, together
 * with the integer extra data_slug (-1 when the extra is absent); it ignores every other action.
 */
package tv.fan.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fan.mobile.interfaces.MyListContentsUpdateListener;

public class MyListContentsUpdateReceiver extends BroadcastReceiver {
	private final MyListContentsUpdateListener mListContentsUpdateListener;

	public MyListContentsUpdateReceiver(
			MyListContentsUpdateListener listContentsUpdateListener) {
		// Rejecting null here lets onReceive call the listener without a check.
		if (listContentsUpdateListener == null) {
			throw new NullPointerException(
					"listContentsUpdateListener is null ");
		}
		mListContentsUpdateListener = listContentsUpdateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("tv.fan.mobile.custom.intent.action.MY_LIST_CONTENTS_MODIFIED"
				.equals(intent.getAction())) {
			mListContentsUpdateListener.onMyListContentsUpdated(intent
					.getIntExtra("data_slug", -1));
		}
	}

}
