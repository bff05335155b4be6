// Stand-in for the AnyThink ad SDK (its init): loads fill on the main thread, no network.
package a.c.c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j {

    /** When true every load fails; only tests set it. */
    public static boolean noFill = false;
    private static String appId;

    /** A load's failure; java.util.function.Consumer needs API 24. */
    public interface Failure {
        void failed(l error);
    }

    public static void b(Context context, String appId, String appKey) {
        j.appId = appId;
    }

    /** Posts the load's outcome to the main thread: filled, or failed before init or when noFill. */
    public static void fill(Runnable loaded, Failure failed) {
        boolean ok = appId != null && !noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                loaded.run();
            } else {
                failed.failed(new l(appId == null ? "SDK not initialized" : "no fill"));
            }
        });
    }
}
