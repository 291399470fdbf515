package tv.fan.mobile.testsupport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * explicit intent is created and brought to the front, as the system would from the manifest.
 */
public final class Phone {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The activities started for a result, with the intent their caller started them with. */
    private final Map<Activity, Intent> mForResult = new IdentityHashMap<>();
    /** The activities that another one covers (stopped). */
    private final Map<Activity, Boolean> mStopped = new IdentityHashMap<>();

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
                if (returnFromFinished()) {
                    continue;
                }
                break;
            }
            open(next);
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

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null) {
            return; // an implicit intent leaves the app (browser, store, share sheet)
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity front = top();
            boolean forResult = false;
            if (front != null) {
                if (mStopped.put(front, true) == null) {
                    mStack.get(indexOf(front)).pause().stop();
                }
                for (ShadowActivity.IntentForResult r; !forResult && (r = shadowOf(front).getNextStartedActivityForResult()) != null; ) {
                    forResult = r.intent == intent;
                }
            }
            ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
            mStack.add(opened);
            if (forResult) {
                mForResult.put(opened.get(), intent);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When the activity in front has finished, closes it as the system does: the activity below
     * comes back, receiving the result when it started the finished one for a result. Returns
     * whether one was closed.
     */
    private boolean returnFromFinished() {
        int last = mStack.size() - 1;
        Activity done = last > 0 ? mStack.get(last).get() : null;
        Activity below = top();
        if (done == null || !done.isFinishing() || below == null) {
            return false;
        }
        ActivityController<? extends Activity> belowController = mStack.get(indexOf(below));
        ActivityController<? extends Activity> doneController = mStack.remove(last);
        doneController.pause();
        belowController.restart();
        mStopped.remove(below);
        Intent request = mForResult.remove(done);
        if (request != null) {
            shadowOf(below).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        belowController.resume();
        doneController.stop().destroy();
        return true;
    }

    private int indexOf(Activity activity) {
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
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
