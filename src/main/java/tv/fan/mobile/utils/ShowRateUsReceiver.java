/*
 * Opens RateUsActivity whenever this broadcast arrives. FLAG_ACTIVITY_NEW_TASK is required because
 * a receiver's context is not an activity.
 */
package tv.fan.mobile.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.fan.mobile.activities.RateUsActivity;

public class ShowRateUsReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context.getApplicationContext(), RateUsActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
