// Stand-in for the Google Mobile Ads SDK (interstitial): the close comes later.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) { }
    public void setAdUnitId(String adUnitId) { }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd() { MobileAds.fill(() -> false, () -> { loaded = true; listener.onAdLoaded(); }, listener::onAdFailedToLoad); }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onAdOpened();
            // Closes at once here; the SDK waits for the user to dismiss the ad.
            new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
        }
    }
}
