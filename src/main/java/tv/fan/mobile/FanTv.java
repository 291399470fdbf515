package tv.fan.mobile;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import tv.fan.mobile.utils.RateUsUtils;
import tv.fan.mobile.utils.ShowRateUsReceiver;

/**
 * The application. It keeps the application context for the helpers that have none of their own,
 * and starts the rate-us check on launch.
 */
public class FanTv extends Application {

    private static FanTv sInstance;

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because helpers such as LogUtils read it when their class loads.
        sInstance = this;
        sAppContext = getApplicationContext();

        new RateUsUtils().checkAppIsRatted();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static FanTv getInstance() {
        return sInstance;
    }

    /**
     * A QA build is a debuggable build.
     */
    public static boolean isQABuild() {
        return (sAppContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Schedules the rate-us prompt: ShowRateUsReceiver fires after RateUsUtils' delay (five minutes,
     * or an hour once the user chose "soon"). Nothing is scheduled once the app is rated.
     */
    public void setProcessing() {
        RateUsUtils rateUsUtils = new RateUsUtils();
        if (rateUsUtils.isRatted()) {
            return;
        }

        Intent intent = new Intent(this, ShowRateUsReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + rateUsUtils.getDelayedTime(), pendingIntent);
    }
}
