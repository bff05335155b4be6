package ads.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

/** Runs work on a named background thread, after a delay, or on an activity's UI thread. */
public final class Scheduler {

    private Scheduler() {
    }

    /** A handler on a new background thread of that name. */
    public static Handler createHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    public static void postDelayed(Handler handler, Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Handler handler, Runnable task) {
        handler.removeCallbacks(task);
    }

    public static void runOnActivity(Activity activity, Runnable task) {
        activity.runOnUiThread(task);
    }
}
