package ads.sdk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/** Runs work on a named background thread, after a delay, or on an activity's UI thread. */
public final class Scheduler {

    private static final Map<String, Handler> handlers = new HashMap<>();

    private Scheduler() {
    }

    /** A handler on the background thread of that name, started by the first call for the name. */
    public static synchronized Handler createHandler(String name) {
        Handler handler = handlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            thread.start();
            handler = new Handler(thread.getLooper());
            handlers.put(name, handler);
        }
        return handler;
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
