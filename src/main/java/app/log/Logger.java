package app.log;

import android.util.Log;

/** The event library's debug log. */
public final class Logger {

    private static final String TAG = "EventSender";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
