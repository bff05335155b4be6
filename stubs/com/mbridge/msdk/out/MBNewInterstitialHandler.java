// Stand-in for the Mintegral SDK (interstitial): a show plays shown then closed.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBNewInterstitialHandler {

    public interface NewInterstitialListener {
        void onResourceLoadSuccess();
        void onResourceLoadFail(String message);
        void onAdShow();
        void onAdClose();
    }

    protected NewInterstitialListener listener;
    private int orientation;
    private boolean ready;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) { }
    public void setInterstitialVideoListener(NewInterstitialListener listener) { this.listener = listener; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void load() { MBridgeSDK.post(() -> { ready = true; listener.onResourceLoadSuccess(); }); }

    public void show() {
        if (ready) {
            ready = false;
            listener.onAdShow();
            played();
            // Closes at once here; the SDK closes only when the user dismisses the ad.
            listener.onAdClose();
        }
    }

    void played() { }
}
