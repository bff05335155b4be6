// Stand-in for the AnyThink ad SDK (interstitial): a show plays started then closed, or fails after the start.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATInterstitial {

    /** When true every show starts, then fails; only tests set it. */
    public static boolean playFails = false;

    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        ATSDK.fill(() -> {
            ready = true;
            listener.onInterstitialAdLoaded();
        }, listener::onInterstitialAdLoadFail);
    }

    public void show(Activity activity) {
        if (!ready) {
            listener.onInterstitialAdVideoError(new AdError("not ready"));
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        listener.onInterstitialAdShow(info);
        if (playFails) {
            listener.onInterstitialAdVideoError(new AdError("play failed"));
            return;
        }
        listener.onInterstitialAdClose(info);
    }
}
