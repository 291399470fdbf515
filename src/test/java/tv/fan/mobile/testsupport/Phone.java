package tv.fan.mobile.testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part that Robolectric leaves to the host: an activity that the app starts with an
 * explicit intent is created and brought to the front, as the system would from the manifest.
 */
public final class Phone {

    /**
     * Controllers in the order opened, oldest first. A finished activity stays here until sweep
     * destroys and removes it, so readers go through top() rather than the last entry.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The activity resumed in front, or null. */
    private ActivityController<? extends Activity> mResumed;
    /** Per activity started for a result: the activity that started it and the request code. */
    private final Map<Activity, Object[]> mCallers = new IdentityHashMap<>();

    /** Launches the activity the intent names and follows what it starts until the screen settles. */
    public Activity launch(Intent intent) {
        open(intent);
        return settle();
    }

    /** Lets the network and the main looper settle, opening each activity the app starts meanwhile. */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes at most 20 rounds, each opening at most one started activity. Past that it returns
        // whatever is in front, even if the app is still starting more.
        for (int round = 0; round < 20; round++) {
            // Each round waits for 1.5 s of quiet from the network and the main looper, and gives
            // up after 30 s.
            TestBackend.settle(1500, 30000);
            // Takes the intent off the application's started log, so each start is opened once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (sweep()) {
                    continue; // a closed activity's result or resume may have started requests
                }
                // Drawing lets animated scrolls reach their place before the caller reads the
                // screen.
                if (top() != null) {
                    draw(top());
                }
                break;
            }
            // the started-for-result log runs in step with the started-activity log
            Activity from = top();
            ShadowActivity.IntentForResult started = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
            open(next);
            // Records the caller only when the for-result entry is this very intent and opening it
            // put a new activity in front. An intent that left the app leaves top() unchanged.
            if (started != null && started.intent == next && top() != from) {
                mCallers.put(top(), new Object[] {from, started.requestCode});
            }
        }
        return top();
    }

    /** Presses Back on the activity in front and lets the screen settle. */
    public Activity back() {
        // Needs an activity in front. Finishing only marks it; settle's sweep destroys it and
        // hands its result back.
        top().onBackPressed();
        return settle();
    }

    /** The activity in front: the last one opened that is not finishing. */
    public Activity top() {
        // Goes newest first, skipping activities that called finish() but are not yet swept.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Opens the intent's activity as the system would: the front one pauses; with CLEAR_TOP the
     * activities above an open one of that class finish, and with SINGLE_TOP that one gets the
     * intent instead of a new instance; with CLEAR_TASK all others finish.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        // Only explicit intents for this app's own package open anything; for the rest the front
        // activity stays resumed.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return; // an implicit intent or another app's activity leaves the app (browser, store, share sheet)
        }
        // Sweeping first keeps finished activities out of the CLEAR_TOP match and leaves mResumed
        // pointing at a live one.
        sweep();
        int flags = intent.getFlags();
        int match = -1;
        // Ends on the topmost instance of the class, and only when CLEAR_TOP is set. Without it
        // match stays -1, so SINGLE_TOP alone still stacks a new instance.
        for (int i = 0; i < mStack.size(); i++) {
            boolean sameClass = mStack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName());
            match = sameClass && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 ? i : match;
        }
        // CLEAR_TASK clears from the bottom and never reuses an instance.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            match = 0;
        }
        boolean reuse = match >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0 && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // Example: with stack A, B, C, D and CLEAR_TOP for B, match is 1; D, C and B finish and a
        // new B opens. With SINGLE_TOP as well, only D and C finish and B gets the intent.
        for (int i = mStack.size() - 1; match >= 0 && i >= match + (reuse ? 1 : 0); i--) {
            mStack.get(i).get().finish();
        }
        // The front one pauses before anything else resumes; it is stopped once the new one is in
        // front.
        ActivityController<? extends Activity> front = mResumed;
        if (front != null) {
            front.pause();
        }
        // Stays null unless something resumes below, so the closing sweep resumes whichever
        // survivor is in front.
        mResumed = null;
        if (reuse) {
            mStack.get(match).newIntent(intent);
            // The reused activity was just paused as the front one, so it resumes at once. One
            // further down is restarted and resumed by the sweep after the activities above it are
            // destroyed.
            if (mStack.get(match) == front) {
                mResumed = front.resume();
            }
        } else {
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                mResumed = Robolectric.buildActivity(type, intent).setup();
                mStack.add(mResumed);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Not stopped when it received the intent itself and was resumed again.
        if (front != null && front != mResumed) {
            front.stop();
        }
        // Destroys what CLEAR_TOP or CLEAR_TASK finished.
        sweep();
    }

    /** Destroys the activities that finished and resumes the one now in front; returns whether any closed. */
    private boolean sweep() {
        boolean closed = false;
        // Walks from the top down, so removing index i leaves the entries still to visit in place.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get().isFinishing()) {
                // Only the resumed activity still needs a pause and stop; one below it was stopped
                // when it was covered.
                if (controller == mResumed) {
                    controller.pause().stop();
                    mResumed = null;
                }
                controller.destroy();
                mStack.remove(i);
                closed = true;
                Object[] caller = mCallers.remove(controller.get());
                // A caller that is finishing itself gets no result.
                if (caller != null && !((Activity) caller[0]).isFinishing()) {
                    // Delivered before the caller resumes below, as the system does.
                    shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                            shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
                }
            }
        }
        // With an empty stack nothing resumes and top() returns null.
        if (mResumed == null && !mStack.isEmpty()) {
            mResumed = mStack.get(mStack.size() - 1).restart().resume();
        }
        return closed;
    }

    /** The texts on screen, one line per visible TextView. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of a view and its children, one line per visible TextView. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view of the type that is on screen (shown and not scrolled away), or null. */
    public static <T extends View> T shown(View root, Class<T> type) {
        // getGlobalVisibleRect returns false when the view is entirely clipped, e.g. scrolled out
        // of its list. A matching parent is returned before its children.
        if (type.isInstance(root) && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Turns the phone: applies the qualifiers (e.g. "+land") and tells the activity in front, which
     * is recreated, window shown, unless its manifest entry handles that change.
     */
    public Activity turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Needs an activity in front.
        mResumed.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        return settle();
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps a list's row as a finger does (down, then up on it), scrolling it into view first. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at the current size right away makes the scrolled-to row exist
        // now rather than after a posted layout pass; otherwise findViewByPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Only dispatches; the click runs on a later looper idle, such as in settle.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms later at the same point, so it reads as a tap and not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the view's centre as a finger would: a down and an up event through its window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // runs the click that the view posts for itself; a list's row shows its pressed state first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * Draws the activity's window as the screen would show it now; a draw also moves scrolls that
     * animate (a pager's page change) on to where their time has brought them.
     */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window not yet laid out has; 1 by 1
        // is used then.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        TestBackend.idle();
        return bitmap;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        Bitmap bitmap = draw(activity);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
