package tv.fan.mobile.testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * explicit intent is created and brought to the front, as the system would from the manifest, and
 * one that finishes is closed, its result going back to the activity that started it.
 */
public final class Phone {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The request codes of the started intents (-1: no result wanted), then of the opened activities. */
    private final Map<Object, Integer> mRequestCodes = new IdentityHashMap<>();
    /** The activities that another one has covered (paused and stopped). */
    private final List<Activity> mStopped = new ArrayList<>();

    /** Launches the activity the intent names and follows what it starts until the screen settles. */
    public Activity launch(Intent intent) {
        open(intent);
        return settle();
    }

    /** Lets the network and the main looper settle, opening each activity the app starts meanwhile. */
    public Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 20; round++) {
            TestBackend.settle(1500, 30000);
            boolean closed = closeFinished();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
            } else if (!closed) {
                break;
            }
        }
        return top();
    }

    /** Presses Back on the activity in front and settles. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /**
     * Closes the activities that finished, as the system does: each one's result goes to the
     * activity below it when it was started for a result, and the activity that comes to the
     * front again is restarted and resumed. Returns whether any closed.
     */
    private boolean closeFinished() {
        boolean closed = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            Activity done = controller.get();
            if (!done.isFinishing()) {
                continue;
            }
            boolean wasTop = i == mStack.size() - 1;
            if (!mStopped.remove(done)) {
                controller.pause().stop();
            }
            controller.destroy();
            mStack.remove(i);
            closed = true;
            if (wasTop && i > 0) {
                ActivityController<? extends Activity> caller = mStack.get(i - 1);
                boolean comesBack = mStopped.remove(caller.get()) && !caller.get().isFinishing();
                if (comesBack) {
                    caller.restart();
                }
                Integer code = mRequestCodes.remove(done);
                if (code != null && code >= 0) {
                    ShadowActivity result = shadowOf(done);
                    shadowOf(caller.get()).receiveResult(done.getIntent(), result.getResultCode(), result.getResultIntent());
                }
                if (comesBack) {
                    caller.resume();
                }
            }
        }
        return closed;
    }

    /** The activity in front: the last one opened that is not finishing. */
    public Activity top() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            return; // an implicit intent leaves the app (browser, store, share sheet)
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            for (ShadowActivity.IntentForResult started; mStack.size() > 0
                    && (started = shadowOf(mStack.get(0).get()).getNextStartedActivityForResult()) != null; ) {
                mRequestCodes.put(started.intent, started.requestCode);
            }
            Activity front = top();
            if (front != null) {
                ActivityController<? extends Activity> frontController = mStack.get(indexOf(front));
                frontController.pause().stop();
                mStopped.add(front);
            }
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent);
            mRequestCodes.put(opened.get(), mRequestCodes.remove(intent));
            mStack.add(opened.setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private int indexOf(Activity activity) {
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps the middle of a view as a finger does: a down and an up event sent through its window,
     * then the click that the view posts for itself.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestBackend.idle();
    }

    /** The texts on screen, one line per visible TextView. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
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

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
