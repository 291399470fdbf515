/*
 * Wraps the android.util.Log levels so messages are written only when the flag says this is a QA
 * build; otherwise each call does nothing.
 */
package tv.fan.mobile.utils;

import android.util.Log;

import tv.fan.mobile.FanTv;

@SuppressWarnings("unused")
public class LogUtils {
    /**
     * Read once when the class first loads and never changed afterwards.
     */
    private static boolean mLogMessage = FanTv.isQABuild();

    public static void d(String tag, String msg) {
        if (mLogMessage) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (mLogMessage) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (mLogMessage) {
            Log.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (mLogMessage) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (mLogMessage) {
            Log.w(tag, msg);
        }
    }
}
