// Stand-in for the AdCorsa SDK: zones load and reward videos play on the main thread, no network.
package com.glossomads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class GlossomAds {

    public enum GlossomAdsError {
        NETWORK_ERROR, NO_AD, NO_READY, INVALID_AD_TYPE, VIDEO_PLAYER_ERROR, UNKNOWN
    }

    /** Every event, with its zone. */
    public interface Listener {
        void onAvailabilityChange(String zoneId, boolean available);

        void onLoadFailed(String zoneId, GlossomAdsError error);

        void onStart(String zoneId);

        void onPause(String zoneId);

        void onResume(String zoneId);

        void onSkip(String zoneId);

        void onClick(String zoneId);

        void onFinish(String zoneId, boolean watchedToLast);

        void onReward(String zoneId, boolean succeed);

        void onClose(String zoneId);

        void onPlayFailed(String zoneId, GlossomAdsError error);
    }

    /** Tests set them: the error loads / plays fail with (null: none). */
    public static GlossomAdsError loadError;
    public static GlossomAdsError playError;

    private static Listener sListener;
    private static final Set<String> sReady = new HashSet<>();

    public static String getSdkVersion() {
        return "2.3.0";
    }

    /** Starts over: no zone is ready. */
    public static void configure(Activity activity, String appId, String[] zoneIds, Listener listener) {
        sListener = listener;
        sReady.clear();
    }

    /** Makes the zone available, or fails, on the main thread. */
    public static void load(final String zoneId) {
        main().post(() -> {
            if (loadError != null) {
                sListener.onLoadFailed(zoneId, loadError);
            } else {
                sReady.add(zoneId);
                sListener.onAvailabilityChange(zoneId, true);
            }
        });
    }

    /** Refused unless the zone is available; plays (or fails) on the main thread. */
    public static boolean showRewardVideo(final String zoneId) {
        if (!sReady.remove(zoneId)) {
            return false;
        }
        main().post(() -> {
            sListener.onAvailabilityChange(zoneId, false);
            if (playError != null) {
                sListener.onPlayFailed(zoneId, playError);
                return;
            }
            sListener.onStart(zoneId);
            sListener.onFinish(zoneId, true);
            sListener.onReward(zoneId, true);
            sListener.onClose(zoneId);
        });
        return true;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
