// Stand-in for the AnyThink ad SDK (its init): loads fill on the main thread, no network.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ATSDK {

    /** When true every load fails; only tests set it. */
    public static boolean noFill = false;
    private static String appId;

    /** A load's failure; java.util.function.Consumer needs API 24. */
    public interface Failure {
        void failed(AdError error);
    }

    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
    }

    /** Posts the load's outcome to the main thread: filled, or failed before init or when noFill. */
    public static void fill(Runnable loaded, Failure failed) {
        boolean ok = appId != null && !noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                loaded.run();
            } else {
                failed.failed(new AdError(appId == null ? "SDK not initialized" : "no fill"));
            }
        });
    }
}
