/*
 * Drives the app through Robolectric to check two behaviours. The first is the network error
 * screen, which covers home, a content page or the splash when TestBackend reports the network
 * down, and leaves on reconnect. The second is the rate-us prompt, which the app schedules through
 * the alarm manager. Each test starts TestBackend first, then drives activities through a Phone
 * whose settle() hands back the activity then on top. The rate-us tests read the trigger times
 * from the shadow alarm manager, and the "soon", "ratting" and "crash" preferences that
 * RateUsUtils.checkAppIsRatted acts on.
 */
package tv.fan.mobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tv.fan.mobile.activities.CDPActivity;
import tv.fan.mobile.activities.HomeActivity;
import tv.fan.mobile.activities.NetworkErrorActivity;
import tv.fan.mobile.activities.RateUsActivity;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.RateUsUtils;
import tv.fan.mobile.utils.SharedPrefUtils;
import tv.fan.mobile.utils.ShowRateUsReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline screen and the rate-us prompt, with Robolectric's connectivity and alarm managers as the phone's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineAndRateUsTest {

    /**
     * One minute in milliseconds, the unit used to compare alarm trigger times with the stored
     * "time" and "crash_time" values.
     */
    private static final long MINUTE = 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's alarm manager as a Robolectric shadow, so alarms the app schedules can be peeked
     * at, fired and counted without waiting for real time.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone and
     * activity stack.
     */
    private Phone phone = new Phone();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private Activity launch() {
        // Launches SplashScreen with MAIN and LAUNCHER, as the home screen does, so the full start
        // chain runs, including the rate-us alarm that the prompt tests peek at.
        return phone.launch(new Intent(app, SplashScreen.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Lets the scheduled prompt's time come: the alarm goes off and the prompt opens. */
    private Activity prompt() {
        // Fires the earliest scheduled alarm at once instead of advancing the clock, then returns
        // whatever the alarm's broadcast brought on top.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        return phone.settle();
    }

    @Test
    public void losingTheNetworkOnHomeOpensTheOfflineScreenAndGettingItBackReturnsHome() {
        Activity home = launch();

        TestBackend.setNetwork(false);
        // No user action comes between the network change and the check, so the app must react to
        // the connectivity change by itself.
        assertTrue(phone.settle() instanceof NetworkErrorActivity);

        TestBackend.setNetwork(true);
        // assertSame rather than instanceof: reconnecting must uncover the very same HomeActivity
        // instance, not a newly started one.
        assertSame(home, phone.settle());
    }

    @Test
    public void offlineScreenOverAContentPageKeepsBackAndClosesOnReconnect() {
        launch();
        // Taps the second child (index 1) of the first RecyclerView shown on home, which opens a
        // content detail page.
        Phone.tap(Phone.shown(phone.top().getWindow().getDecorView(), RecyclerView.class).getChildAt(1));
        Activity page = phone.settle();
        assertTrue(page instanceof CDPActivity);

        TestBackend.setNetwork(false);
        Activity offline = phone.settle();
        // Back on the offline screen does nothing: the same offline activity stays on top, so the
        // page underneath can't be reached while offline.
        offline.onBackPressed();
        assertSame(offline, phone.settle());

        TestBackend.setNetwork(true);
        // Reconnecting closes the offline screen and uncovers the same page instance that was open
        // before.
        assertSame(page, phone.settle());
    }

    @Test
    public void splashStartedOfflineRestartsItsChainOnReconnect() {
        TestBackend.setNetwork(false);
        assertTrue(launch() instanceof NetworkErrorActivity);
        // Started offline, the splash goes straight to the error screen before registering, so no
        // device_token has been stored yet.
        assertEquals("", SharedPrefUtils.getString("device_token", ""));

        TestBackend.setNetwork(true);
        // Reconnecting restarts the splash chain, which stores a device token and then lands on
        // home with the catalog loaded.
        Activity home = phone.settle();

        assertTrue(home instanceof HomeActivity);
        assertTrue(SharedPrefUtils.getString("device_token", "").length() > 0);
        assertTrue(Phone.texts(home).contains("NIGHT HARBOR"));
    }

    @Test
    public void promptComesFiveMinutesAfterTheStartAndLaterPutsItAnHourAway() {
        launch();
        ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The first alarm is set five minutes after the stored start "time", with a 5000 ms
        // tolerance; for example, time T gives a trigger at T + 300000.
        assertEquals(5 * MINUTE, first.triggerAtTime - SharedPrefUtils.getLong("time", 0), 5000);

        Activity rateUs = prompt();
        assertTrue(rateUs instanceof RateUsActivity);
        // "Later" sets the "soon" flag, moves the alarm to one hour from now and closes the prompt
        // back to home.
        rateUs.findViewById(R.id.rate_later_button).performClick();

        assertTrue(SharedPrefUtils.getBool("soon", false));
        assertEquals(60 * MINUTE, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 5000);
        assertTrue(phone.settle() instanceof HomeActivity);
    }

    @Test
    public void rateNowOpensTheStoreLinkAndNoPromptIsScheduledAgain() {
        launch();
        prompt().findViewById(R.id.rate_now_button).performClick();

        // Robolectric records the store intent in the application's started-activity queue instead
        // of opening anything.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=tv.fan.mobile"), store.getData());
        assertTrue(SharedPrefUtils.getBool("ratting", false));
        new RateUsUtils().checkAppIsRatted(); // the next start
        // With "ratting" set, the start-up check leaves no alarm scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void noThanksEndsThePromptsWithoutTheStore() {
        prompt().findViewById(R.id.rate_never_button).performClick();

        // "No thanks" starts no activity, yet it still sets "ratting", so later starts stay
        // silent.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(SharedPrefUtils.getBool("ratting", false));
        new RateUsUtils().checkAppIsRatted();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aCrashHoldsThePromptForSevenDays() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels the pending rate-us broadcast that matches this receiver intent, so the alarm
        // list starts empty and only checkAppIsRatted can fill it.
        manager.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, ShowRateUsReceiver.class), PendingIntent.FLAG_IMMUTABLE));
        SharedPrefUtils.updateBool("crash", true);

        // A crash seven days minus one minute ago is still inside the hold, so the check schedules
        // nothing.
        SharedPrefUtils.updateLong("crash_time", System.currentTimeMillis() - 7 * 24 * 60 * MINUTE + MINUTE);
        new RateUsUtils().checkAppIsRatted();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A crash eight days ago is past the seven-day hold, so the check schedules the prompt
        // again.
        SharedPrefUtils.updateLong("crash_time", System.currentTimeMillis() - 8 * 24 * 60 * MINUTE);
        new RateUsUtils().checkAppIsRatted();
        assertFalse(alarms.getScheduledAlarms().isEmpty());
    }
}
