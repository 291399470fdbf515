package tv.fan.mobile.testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** Per opened activity: the activity in front when it opened and the request code (-1: none). */
    private final Map<Activity, Object[]> mCallers = new HashMap<>();
    private final Set<Activity> mStopped = new HashSet<>();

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
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                if (returnResults()) {
                    continue;
                }
                break;
            }
            // the started-for-result log runs in step with the started-activity log
            ShadowActivity.IntentForResult started = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            open(next, started != null && started.intent == next ? started.requestCode : -1);
        }
        return top();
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

    private void open(Intent intent) {
        open(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            return; // an implicit intent leaves the app (browser, store, share sheet)
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity front = top();
            if (front != null && mStopped.add(front)) {
                mStack.get(indexOf(front)).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            mStack.add(controller);
            mCallers.put(controller.get(), new Object[] {front, requestCode});
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As the system does when activities finish: each finished one closes, its result goes to the
     * activity that started it for a result, and the one then in front resumes. Returns whether
     * any activity closed.
     */
    private boolean returnResults() {
        boolean closed = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            Activity done = controller.get();
            if (!done.isFinishing()) {
                continue;
            }
            mStack.remove(i);
            boolean wasStopped = mStopped.remove(done);
            if (!wasStopped) {
                controller.pause();
            }
            Object[] caller = mCallers.remove(done);
            Activity to = (Activity) caller[0];
            if (to != null && (Integer) caller[1] >= 0 && !to.isFinishing()) {
                shadowOf(to).callOnActivityResult((Integer) caller[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            Activity front = top();
            if (front != null && mStopped.remove(front)) {
                mStack.get(indexOf(front)).restart().resume();
            }
            (wasStopped ? controller : controller.stop()).destroy();
            closed = true;
        }
        return closed;
    }

    private int indexOf(Activity activity) {
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a list's row as a finger does (down, then up on it), scrolling it into view first. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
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
