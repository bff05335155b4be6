// Stand-in for the ironSource SDK: loads fill on the main thread, fail while paused; no network.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IronSource {

    public interface BannerListener {
        /**
         * Gets a text here where the SDK passes an IronSourceError.
         */
        void onBannerAdLoadFailed(String error);
    }

    public interface InterstitialListener {
        void onInterstitialAdReady();
        void onInterstitialAdLoadFailed(String error);
        void onInterstitialAdOpened();
        void onInterstitialAdClosed();
    }

    public interface RewardedVideoListener {
        void onRewardedVideoAdReady();
        void onRewardedVideoAdLoadFailed(String error);
        void onRewardedVideoAdOpened();
        void onRewardedVideoAdRewarded();
        void onRewardedVideoAdClosed();
    }

    /** A plain placeholder view. */
    public static class IronSourceBannerLayout extends FrameLayout {

        private BannerListener listener;

        IronSourceBannerLayout(Context context) { super(context); }
        public void setBannerListener(BannerListener listener) { this.listener = listener; }
    }

    private static String appKey;
    private static boolean consent, paused, interstitialReady, videoReady;
    private static InterstitialListener interstitial;
    private static RewardedVideoListener video;

    public static void setConsent(boolean consent) { IronSource.consent = consent; }
    public static void init(Activity activity, String appKey) { IronSource.appKey = appKey; }
    public static void onPause(Activity activity) { paused = true; }
    public static void onResume(Activity activity) { paused = false; }
    public static void setInterstitialListener(InterstitialListener listener) { interstitial = listener; }
    public static void setRewardedVideoListener(RewardedVideoListener listener) { video = listener; }
    public static IronSourceBannerLayout createBanner(Activity activity) { return new IronSourceBannerLayout(activity); }

    /** A load's failure; java.util.function.Consumer needs API 24. */
    private interface Failure {
        void failed(String error);
    }

    private static void fill(Runnable loaded, Failure failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!paused) {
                loaded.run();
            } else {
                failed.failed("paused");
            }
        });
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        // Success calls no listener here; the SDK reports it through onBannerAdLoaded.
        fill(() -> banner.setBackgroundColor(Color.LTGRAY), banner.listener::onBannerAdLoadFailed);
    }

    public static void loadInterstitial() {
        fill(() -> { interstitialReady = true; interstitial.onInterstitialAdReady(); }, interstitial::onInterstitialAdLoadFailed);
    }

    public static void loadRewardedVideo() {
        fill(() -> { videoReady = true; video.onRewardedVideoAdReady(); }, video::onRewardedVideoAdLoadFailed);
    }

    public static void showInterstitial(String placementName) {
        if (interstitialReady) {
            interstitialReady = false;
            // Opened and closed fire together here; the SDK closes only when the user dismisses
            // the ad.
            interstitial.onInterstitialAdOpened();
            interstitial.onInterstitialAdClosed();
        }
    }

    public static void showRewardedVideo(String placementName) {
        if (videoReady) {
            videoReady = false;
            // Open, reward and close fire together here; the SDK sends them over playback and
            // dismissal.
            video.onRewardedVideoAdOpened();
            video.onRewardedVideoAdRewarded();
            video.onRewardedVideoAdClosed();
        }
    }
}
