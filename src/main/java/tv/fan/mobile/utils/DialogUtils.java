/*
 * Wraps AlertDialog.Builder into three one-call dialogs: an untitled and a titled message that
 * only close, and a titled OK/Cancel prompt that reports the user's answer through a
 * DialogCallback.
 */
package tv.fan.mobile.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import tv.fan.mobile.R;
import tv.fan.mobile.interfaces.DialogCallback;

/**
 * Simple alert dialogs.
 */
public class DialogUtils {

    /**
     * A message with an OK button.
     */
    public static void showAlertDialog(Context context, String message) {
        // With a null listener the OK button only dismisses the dialog; nothing is reported back.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A titled message with an OK button.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A titled message with OK and Cancel, reported to the callback. Dismissing the dialog in any
     * other way counts as Cancel.
     */
    public static void showAlertDialog(Context context, String title, String message,
                                       final DialogCallback callback) {
        // callback must not be null; it is dereferenced on any answer.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onOk();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back and other cancels reach this listener, while a button tap dismisses
                        // without cancelling, so the callback fires once per dialog.
                        callback.onCancel();
                    }
                })
                .show();
    }
}
