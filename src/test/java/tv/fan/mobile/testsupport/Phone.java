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
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part that Robolectric leaves to the host: an activity that the app starts with an
 * explicit intent is created and brought to the front, as the system would from the manifest.
 */
public final class Phone {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();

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
            if (next != null) {
                open(next);
            } else if (!closeFinished()) {
                break;
            }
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

    /**
     * When the activity in front has finished, closes it, hands its result to the activity below
     * (if it was started for a result) and brings that one back to the front, as the system would.
     */
    private boolean closeFinished() {
        int last = mStack.size() - 1;
        if (last < 1 || !mStack.get(last).get().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> done = mStack.remove(last);
        Activity finished = done.get();
        done.pause().stop().destroy();
        Activity below = top();
        if (below != null) {
            ActivityController<? extends Activity> belowController = mStack.get(indexOf(below));
            belowController.restart();
            try {
                shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to hand back
            }
            belowController.resume();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return; // an implicit intent or another app's activity leaves the app (browser, store, share sheet)
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity front = top();
            if (front != null) {
                ActivityController<? extends Activity> frontController = mStack.get(indexOf(front));
                frontController.pause().stop();
            }
            mStack.add(Robolectric.buildActivity(type, intent).setup());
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
