// Stand-in for the i-mobile SDK (full-screen spots): loads fail while stopped; no network.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImobileSdkAd {

    public static abstract class ImobileSdkAdListener {
        public void onAdReadyCompleted() { }
        public void onAdShowCompleted() { }
        public void onAdCloseCompleted() { }
        /**
         * Gets a text here where the SDK passes a FailNotificationReason.
         */
        public void onFailed(String reason) { }
    }

    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();
    private static final Set<String> spots = new HashSet<>(), ready = new HashSet<>();
    private static int orientation;
    private static boolean stopped;

    public static void setAdOrientation(int adOrientation) { orientation = adOrientation; }
    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) { spots.add(spotId); }
    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) { listeners.put(spotId, listener); }
    public static void stopAll() { stopped = true; }
    public static void startAll() { stopped = false; }

    /** Releases the spots: what they load later never arrives. */
    public static void activityDestroy() {
        spots.clear();
        ready.clear();
    }

    public static void start(String spotId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!spots.contains(spotId)) {
                return;
            }
            if (stopped) {
                listeners.get(spotId).onFailed("stopped");
            } else {
                ready.add(spotId);
                listeners.get(spotId).onAdReadyCompleted();
            }
        });
    }

    public static void showAd(Activity activity, String spotId) {
        if (ready.remove(spotId)) {
            listeners.get(spotId).onAdShowCompleted();
            // Show and close fire together here; the SDK closes only when the user closes the ad.
            listeners.get(spotId).onAdCloseCompleted();
        }
    }
}
