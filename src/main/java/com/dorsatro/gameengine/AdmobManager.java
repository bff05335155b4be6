/*
 * Drives AdMob through a lazily made singleton: banners keyed by index, interstitials keyed by ad
 * unit id, and one rewarded video. init() starts the SDK on the UI thread and makes the lists;
 * until then the create calls do nothing. Each full-screen format is a FullScreenHolder subclass
 * that makes its SDK object in create(), loads it in load() and shows it in play(). Each one also
 * passes the SDK's listener events back to the holder. Banners follow BannerSlot, with one reload
 * 60 s after each failed load.
 */
package com.dorsatro.gameengine;

import android.app.Activity;
import android.content.Context;

import com.dorsatro.kitakubu.SmartApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * AdMob banners, interstitials and rewarded video, by AdManager's rules: nothing acts before
 * init(), and SDK work is posted to the UI thread. The other network managers work alike.
 */
public class AdmobManager {

    private static AdmobManager instance;
    private boolean initialized;
    private List<BannerSlot<AdView>> banners;
    private List<Interstitial> interstitials;
    private Video video;

    private AdmobManager() {
    }

    public static synchronized AdmobManager getInstance() {

        if (instance == null) {
            instance = new AdmobManager();
        }

        return instance;
    }

    public synchronized void init() {

        if (initialized) {
            return;
        }

        // Posted, so the SDK starts, with the application context, only when an activity exists;
        // the lists and the flag below are set either way, right after the post.
        AdUi.run(activity -> MobileAds.initialize(SmartApplication.getInstance()));

        banners = new ArrayList<>();
        interstitials = new ArrayList<>();
        initialized = true;
    }

    /**
     * The 8 floats are those of AdManager.addAdSlot(); index is the key of show and hide.
     */
    public void createBanner(int index, String adUnitId, float x, float y, float width, float height, float screenWidth, float screenHeight, float screenRatio, float safeScreenHeight) {

        if (!initialized) {
            return;
        }

        // build() returns this slot, so it is listed at once; its AdView is made, given the unit
        // id and loaded later on the UI thread.
        banners.add(new BannerSlot<AdView>(index, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight) {

            @Override
            protected AdView createView(Activity activity) {

                AdView adView = new AdView(activity);
                adView.setAdUnitId(adUnitId);
                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                        // Only a failed load reacts: loadAd() runs again 60 s later, and again
                        // after each further failure.
                        reloadLater();
                    }
                });

                return adView;
            }

            @Override
            protected void load() {

                view.loadAd();
            }
        }.build());
    }

    public void hideBanner(int index) {

        BannerSlot.show(banners, index, false);
    }

    public void showBanner(int index) {

        BannerSlot.show(banners, index, true);
    }

    /**
     * Each call adds a holder; lookups use the first that matches. AdMob takes no orientation.
     */
    public void createInterstitial(String adUnitId, boolean landscape) {

        if (initialized) {
            interstitials.add(new Interstitial(adUnitId));
        }
    }

    public void showInterstitial(String adUnitId, boolean random) {

        FullScreenHolder.show(interstitials, adUnitId, random);
    }

    public boolean isInterstitialReady(String adUnitId) {

        return FullScreenHolder.isReady(interstitials, adUnitId);
    }

    /**
     * Replaces any earlier video holder.
     */
    public void createVideo(String adUnitId) {

        if (initialized) {
            video = new Video(adUnitId);
        }
    }

    public void showVideo() {

        // Before createVideo() there is no holder, so nothing is shown.
        if (video != null) {
            video.show();
        }
    }

    public boolean isVideoReady() {

        return (video != null) && video.isReady();
    }

    public void pause() {

        // AdView::pause fits AdUi.Call<AdView>, and RewardedVideoAd::pause fits VideoCall, whose
        // first parameter becomes the receiver and whose second becomes the Context argument.
        lifecycle(AdView::pause, RewardedVideoAd::pause);
    }

    public void resume() {

        lifecycle(AdView::resume, RewardedVideoAd::resume);
    }

    public void destroy() {

        lifecycle(AdView::destroy, RewardedVideoAd::destroy);
    }

    /**
     * A lifecycle call of the rewarded video, as java.util.function.BiConsumer (API 24).
     */
    private interface VideoCall {

        void run(RewardedVideoAd rewardedVideoAd, Context context);
    }

    /**
     * Posts one UI-thread task that applies bannerCall to every banner view made so far, then
     * videoCall to the rewarded ad with the activity as its Context; with no activity, neither
     * runs.
     */
    private void lifecycle(AdUi.Call<AdView> bannerCall, VideoCall videoCall) {

        AdUi.run(activity -> {

            BannerSlot.each(banners, bannerCall);

            // video is read when the task runs; rewardedVideoAd stays null until the holder's
            // create() has run on the UI thread.
            if ((video != null) && (video.rewardedVideoAd != null)) {
                videoCall.run(video.rewardedVideoAd, activity);
            }
        });
    }

    private class Interstitial extends FullScreenHolder<String> {

        private InterstitialAd interstitialAd;

        Interstitial(String adUnitId) {

            // The ad unit id becomes the holder's key, read back in create() to set the unit.
            super(adUnitId, false);
            start();
        }

        @Override
        protected void create(Activity activity) {

            // Built on the application context, not on the activity handed in.
            interstitialAd = new InterstitialAd(SmartApplication.getInstance());
            interstitialAd.setAdUnitId(key);
            // Turns the SDK's load, failure, open and close events into the holder's loaded,
            // loadFailed, started and closed calls.
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                    loaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                    loadFailed();
                }

                @Override
                public void onAdOpened() {

                    started();
                }

                @Override
                public void onAdClosed() {

                    closed();
                }
            });
        }

        @Override
        protected void load() {

            interstitialAd.loadAd();
        }

        @Override
        protected void play(Activity activity) {

            interstitialAd.show();
        }
    }

    private class Video extends FullScreenHolder<String> implements RewardedVideoAd.RewardedVideoAdListener {

        private RewardedVideoAd rewardedVideoAd;

        Video(String adUnitId) {

            super(adUnitId, true);
            start();
        }

        @Override
        protected void create(Activity activity) {

            // The SDK hands out the rewarded instance for this activity; this holder becomes its
            // listener, so the callbacks below report to it.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            rewardedVideoAd.setRewardedVideoAdListener(this);
        }

        @Override
        protected void load() {

            // The key, the ad unit id, goes with each load request rather than being set on the
            // object.
            rewardedVideoAd.loadAd(key);
        }

        @Override
        protected void play(Activity activity) {

            rewardedVideoAd.show();
        }

        @Override
        public void onRewardedVideoAdLoaded() {

            loaded();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

            loadFailed();
        }

        @Override
        public void onRewardedVideoStarted() {

            started();
        }

        /**
         * Only the video reports a reward, through the holder's rewarded().
         */
        @Override
        public void onRewarded() {

            rewarded();
        }

        @Override
        public void onRewardedVideoAdClosed() {

            closed();
        }
    }
}
