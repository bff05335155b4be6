// Stand-in for the nend SDK (interstitial): the close click comes later; no network.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdInterstitial {

    public enum NendAdInterstitialStatusCode { SUCCESS, FAILED_AD_REQUEST }
    public enum NendAdInterstitialClickType { CLOSE }

    public interface OnCompletionListener {
        void onCompletion(NendAdInterstitialStatusCode status);
    }

    public interface OnClickListener {
        void onClick(NendAdInterstitialClickType clickType);
    }

    private static OnCompletionListener listener;
    private static int loadedSpotId;

    public static void setListener(OnCompletionListener onCompletionListener) { listener = onCompletionListener; }

    public static void loadAd(Context context, String apiKey, int spotId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loadedSpotId = spotId;
            listener.onCompletion(NendAdInterstitialStatusCode.SUCCESS);
        });
    }

    /** Whether the spot's ad was shown. */
    public static boolean showAd(Activity activity, int spotId, OnClickListener clickListener) {
        // Answers with a boolean, where the SDK returns a NendAdInterstitialShowResult.
        if (loadedSpotId != spotId) {
            return false;
        }
        loadedSpotId = 0;
        // Posts a close click at once; the SDK waits for the user's tap.
        new Handler(Looper.getMainLooper()).post(() -> clickListener.onClick(NendAdInterstitialClickType.CLOSE));
        return true;
    }
}
