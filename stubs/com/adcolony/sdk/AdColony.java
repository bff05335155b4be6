// Stand-in for the AdColony SDK: configured zones; requests fill on the main thread, no network.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdColony {

    /** Tests set it to false so that requests do not fill. */
    public static boolean fill = true;

    private static List<String> sZoneIds;
    static AdColonyRewardListener sRewardListener;

    public static String getSDKVersion() {
        return "4.8.0";
    }

    /** Without an app id it fails, and AdColony is left unconfigured. */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        sZoneIds = appId == null || appId.isEmpty() ? null : Arrays.asList(zoneIds);
        return sZoneIds != null;
    }

    /** Fails while AdColony is not configured. */
    public static boolean setRewardListener(AdColonyRewardListener listener) {
        if (sZoneIds == null) {
            return false;
        }
        sRewardListener = listener;
        return true;
    }

    /** Refused for a zone not configured; else fills (or not) on the main thread. */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        if (sZoneIds == null || !sZoneIds.contains(zoneId)) {
            return false;
        }
        main().post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled();
            }
        });
        return true;
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
