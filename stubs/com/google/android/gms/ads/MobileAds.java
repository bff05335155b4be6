// Stand-in for the Google Mobile Ads SDK: loads fill on the main thread; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static boolean initialized;

    /** An ad's paused state and a load's failure; java.util.function's BooleanSupplier and IntConsumer need API 24. */
    public interface Paused {
        boolean get();
    }

    public interface Failure {
        void failed(int errorCode);
    }

    public static void initialize(Context context) { initialized = true; }
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(context); }

    /** Posts a load's outcome: filled, or error 0 before initialize or while the ad is paused. */
    public static void fill(Paused paused, Runnable loaded, Failure failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized && !paused.get()) {
                loaded.run();
            } else {
                failed.failed(0);
            }
        });
    }
}
