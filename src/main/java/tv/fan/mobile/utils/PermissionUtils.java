/*
 * Helpers for the record-audio permission: check whether it is granted, request it with a fixed
 * request code, and show a snackbar whose action opens this app's system settings page.
 */
package tv.fan.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;

import tv.fan.mobile.R;

public class PermissionUtils {
	/**
	 * The request code passed with the permission request; a result callback can compare against
	 * it to recognize this request.
	 */
	public static final int PERMISSION_REQUEST_RECORD_AUDIO = 100;

	public static boolean hasPermissionToRecordAudio(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissionDialogToRecordAudio(Activity activity) {
		ActivityCompat
				.requestPermissions(
						activity,
						new String[] { Manifest.permission.RECORD_AUDIO },
						PERMISSION_REQUEST_RECORD_AUDIO);
	}

	public static void showPermissionDeniedForAudioRecord(View view,
			final Activity activity) {
		Snackbar snackbar = Snackbar.make(view,
				R.string.permission_denied_audio_record, Snackbar.LENGTH_LONG);
		snackbar.setAction(R.string.permission, new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips opening settings if the activity was destroyed while the snackbar was
				// visible.
				if (!activity.isDestroyed()) {
					Intent i = new Intent();
					i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package",
							activity.getPackageName(), null);
					i.setData(uri);
					activity.startActivity(i);
				}
			}
		});
		snackbar.show();
	}
}
