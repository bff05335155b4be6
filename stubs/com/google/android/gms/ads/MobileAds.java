// Stand-in for the Google Mobile Ads SDK: loads fill on the main thread; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

public class MobileAds {

    private static boolean initialized;

    public static void initialize(Context context) { initialized = true; }
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) { return new RewardedVideoAd(context); }

    /** Posts a load's outcome: filled, or error 0 before initialize or while the ad is paused. */
    public static void fill(BooleanSupplier paused, Runnable loaded, IntConsumer failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized && !paused.getAsBoolean()) {
                loaded.run();
            } else {
                failed.accept(0);
            }
        });
    }
}
