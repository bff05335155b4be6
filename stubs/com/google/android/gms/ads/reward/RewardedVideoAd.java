// Stand-in for the Google Mobile Ads SDK (rewarded video): loads fail while paused.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {

    public interface RewardedVideoAdListener {
        void onRewardedVideoAdLoaded();
        void onRewardedVideoAdFailedToLoad(int errorCode);
        void onRewardedVideoStarted();
        /**
         * Unlike the SDK's onRewarded, this takes no RewardItem.
         */
        void onRewarded();
        void onRewardedVideoAdClosed();
    }

    private RewardedVideoAdListener listener;
    private boolean loaded, paused, destroyed;

    public RewardedVideoAd(Context context) { }
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }
    public void pause(Context context) { paused = true; }
    public void resume(Context context) { paused = false; }
    public void destroy(Context context) { destroyed = true; }

    public void loadAd(String adUnitId) {
        MobileAds.fill(() -> paused, () -> {
            if (!destroyed) {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        }, listener::onRewardedVideoAdFailedToLoad);
    }

    public void show() {
        if (loaded) {
            loaded = false;
            // Start, reward and close fire at once here; the SDK spreads them over playback and
            // dismissal.
            listener.onRewardedVideoStarted();
            listener.onRewarded();
            listener.onRewardedVideoAdClosed();
        }
    }
}
