/*
 * Tracks app state for the rate-us flow in shared preferences. On first run it seeds default
 * flags, installs a crash handler that records a crash flag and time, and then calls FanTv's
 * setProcessing when there has been no crash or the last crash was more than seven whole days ago.
 */
package tv.fan.mobile.utils;

import java.util.Date;

import tv.fan.mobile.FanTv;

public class RateUsUtils {
    public boolean isRatted() {
        return SharedPrefUtils.getBool("ratting", false);
    }

    public void checkAppIsRatted() {
        long time = SharedPrefUtils.getLong("time", 0);
        // A stored time of 0 means the first run, so the first-run time and the default flags are
        // written once.
        if (time == 0) {
            SharedPrefUtils.updateLong("time", new Date().getTime());
            SharedPrefUtils.updateBool("ratting", false);
            SharedPrefUtils.updateBool("tile_list", true);
            SharedPrefUtils.updateBool("user_list", true);
            SharedPrefUtils.updateBool("soon", false);
            SharedPrefUtils.updateBool("crash", false);
        }

        // The new handler records the crash and then hands the exception to the previous default
        // handler, so the normal crash handling still runs.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Date date = new Date();
                SharedPrefUtils.updateBool("crash", true);
                SharedPrefUtils.updateLong("crash_time", date.getTime());
                defaultHandler.uncaughtException(t, e);
            }
        });

        showRateStatus();
    }

    private void showRateStatus() {
        if (!isCrashed()) {
            FanTv.getInstance().setProcessing();
        } else {
            Date date = new Date();
            long crashTime = SharedPrefUtils.getLong("crash_time", 0);
            long diff = date.getTime() - crashTime;
            // Integer division gives whole days. For example, 7.9 days counts as 7, which is not
            // more than 7, so setProcessing is called only from 8 full days after the crash.
            long days = diff /  (24 * 60 * 60 * 1000);

            if(days>7){
                FanTv.getInstance().setProcessing();
            }
        }
    }

    public boolean isCrashed() {
        return SharedPrefUtils.getBool("crash", false);
    }

    public long minuteToMilliseconds(int min){
        // The arithmetic is done in int and then widened to long; 60 minutes gives 3,600,000 ms.
        return min * 60 * 1000;
    }

    public boolean isSoon(){
        return SharedPrefUtils.getBool("soon", false);
    }

    public long getDelayedTime(){
        // The delay is 60 minutes when the "soon" flag is set and 5 minutes otherwise.
        return  isSoon()?minuteToMilliseconds(60):minuteToMilliseconds(5);
    }
}
