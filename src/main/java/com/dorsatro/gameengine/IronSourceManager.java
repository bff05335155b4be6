/*
 * Wraps the ironSource SDK in a singleton that keeps banner slots by index, plus at most one
 * interstitial holder and one rewarded video holder. init() posts the SDK's start to the UI thread
 * and makes the banner list; until then creates return with no effect, and show and ready calls
 * find nothing. Banners go through BannerSlot and full-screen ads through FullScreenHolder, whose
 * state the listener methods below move from load to close. A placement name is chosen at each
 * show, not at create.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSource.IronSourceBannerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ironSource banners, interstitial and rewarded video, by AdManager's rules. The SDK has one
 * interstitial and one video: each create replaces the one before.
 */
public class IronSourceManager {

    private static IronSourceManager instance;
    private boolean initialized;
    private List<BannerSlot<IronSourceBannerLayout>> banners;
    private Interstitial interstitial;
    private Video video;

    private IronSourceManager() {
    }

    public static synchronized IronSourceManager getInstance() {

        if (instance == null) {
            instance = new IronSourceManager();
        }

        return instance;
    }

    /**
     * May come before init().
     */
    public void setConsent(boolean consent) {

        IronSource.setConsent(consent);
    }

    public synchronized void init(String appKey) {

        if (initialized) {
            return;
        }

        // The activity that AdUi.run hands in is the one the SDK is started with.
        AdUi.run(activity -> IronSource.init(activity, appKey));

        banners = new ArrayList<>();
        initialized = true;
    }

    /**
     * The 8 floats are those of AdManager.addAdSlot(); placementName is what CommonFunction calls
     * appId.
     */
    public void createBanner(int index, String placementName, float x, float y, float width, float height, float screenWidth, float screenHeight, float screenRatio, float safeScreenHeight) {

        if (!initialized) {
            return;
        }

        banners.add(new BannerSlot<IronSourceBannerLayout>(index, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight) {

            @Override
            protected IronSourceBannerLayout createView(Activity activity) {

                IronSourceBannerLayout banner = IronSource.createBanner(activity);
                // A banner error schedules a later reload of this slot through BannerSlot.
                banner.setBannerListener(error -> reloadLater());

                return banner;
            }

            @Override
            protected void load() {

                IronSource.loadBanner(view, placementName);
            }
        }.build());
    }

    public void hideBanner(int index) {

        BannerSlot.show(banners, index, false);
    }

    public void showBanner(int index) {

        BannerSlot.show(banners, index, true);
    }

    public void createInterstitial() {

        if (initialized) {
            // Once the new holder's create() runs, it becomes the SDK's interstitial listener, so
            // later events reach only the new holder.
            interstitial = new Interstitial();
        }
    }

    public void showInterstitial(String placementName, boolean random) {

        if (interstitial != null) {
            // Stored before show() so that play(), which runs later on the UI thread, shows this
            // placement.
            interstitial.placementName = placementName;
            // random becomes the reward flag: while it is set, ready and close also send the
            // interstitial ready and reward events.
            interstitial.show(random);
        }
    }

    public boolean isInterstitialReady() {

        return (interstitial != null) && interstitial.isReady();
    }

    public void createVideo() {

        if (initialized) {
            video = new Video();
        }
    }

    public void showVideo(String placementName) {

        if (video != null) {
            video.placementName = placementName;
            // A video show takes no flag; its ready event is always reported while the video
            // callback is on.
            video.show();
        }
    }

    public boolean isVideoReady() {

        return (video != null) && video.isReady();
    }

    public void pause() {

        // IronSource.onPause receives the activity that AdUi.run passes in.
        AdUi.run(IronSource::onPause);
    }

    public void resume() {

        AdUi.run(IronSource::onResume);
    }

    private class Interstitial extends FullScreenHolder<String> implements IronSource.InterstitialListener {

        private String placementName;

        Interstitial() {

            // The key is empty because there is only one interstitial and it is never looked up by
            // key.
            super("", false);
            start();
        }

        @Override
        protected void create(Activity activity) {

            // No ad object is built: create() only points the SDK's single interstitial listener
            // at this holder.
            IronSource.setInterstitialListener(this);
        }

        @Override
        protected void load() {

            IronSource.loadInterstitial();
        }

        @Override
        protected void play(Activity activity) {

            IronSource.showInterstitial(placementName);
        }

        @Override
        public void onInterstitialAdReady() {

            loaded();
        }

        @Override
        public void onInterstitialAdLoadFailed(String error) {

            loadFailed();
        }

        @Override
        public void onInterstitialAdOpened() {

            started();
        }

        @Override
        public void onInterstitialAdClosed() {

            closed();
        }
    }

    private class Video extends FullScreenHolder<String> implements IronSource.RewardedVideoListener {

        private String placementName;

        Video() {

            super("", true);
            start();
        }

        @Override
        protected void create(Activity activity) {

            IronSource.setRewardedVideoListener(this);
        }

        @Override
        protected void load() {

            IronSource.loadRewardedVideo();
        }

        @Override
        protected void play(Activity activity) {

            IronSource.showRewardedVideo(placementName);
        }

        @Override
        public void onRewardedVideoAdReady() {

            loaded();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String error) {

            loadFailed();
        }

        @Override
        public void onRewardedVideoAdOpened() {

            started();
        }

        @Override
        public void onRewardedVideoAdRewarded() {

            // Like the other events, it is sent only while the video callback is on.
            rewarded();
        }

        @Override
        public void onRewardedVideoAdClosed() {

            closed();
        }
    }
}
