/*
 * Wraps the Mintegral SDK in a singleton that keeps banner slots by index, plus at most one
 * interstitial holder and one rewarded video holder. init() posts the SDK's start with the
 * application and the app's ids and makes the banner list; creates before it return with no
 * effect. Each banner slot builds its own MBBannerView, and pause, resume and destroy pass to
 * every banner view. The one inner class, Ad, covers both full-screen kinds and chooses its
 * handler by the video flag.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import com.dorsatro.kitakubu.SmartApplication;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBNewInterstitialHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Mintegral banners, interstitial and rewarded video, by AdManager's rules. Each create of the
 * interstitial or video replaces the one before.
 */
public class MintegralManager {

    private static MintegralManager instance;
    private boolean initialized;
    private List<BannerSlot<MBBannerView>> banners;
    private Ad interstitial;
    private Ad video;

    private MintegralManager() {
    }

    public static synchronized MintegralManager getInstance() {

        if (instance == null) {
            instance = new MintegralManager();
        }

        return instance;
    }

    /**
     * May come before init().
     */
    public void setConsent(boolean consent) {

        // The application serves as context, so no activity is needed.
        MBridgeSDK.setConsentStatus(SmartApplication.getInstance(), consent);
    }

    public synchronized void init(String appId, String appKey) {

        if (initialized) {
            return;
        }

        // appId and appKey are the app's; the full-screen units later get only placement and unit
        // ids.
        AdUi.run(activity -> MBridgeSDK.init(SmartApplication.getInstance(), appId, appKey));

        banners = new ArrayList<>();
        initialized = true;
    }

    /**
     * The 8 floats are those of AdManager.addAdSlot(); placementId is what CommonFunction calls
     * appId.
     */
    public void createBanner(int index, String placementId, String unitId, float x, float y, float width, float height, float screenWidth, float screenHeight, float screenRatio, float safeScreenHeight) {

        if (!initialized) {
            return;
        }

        banners.add(new BannerSlot<MBBannerView>(index, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight) {

            @Override
            protected MBBannerView createView(Activity activity) {

                MBBannerView bannerView = new MBBannerView(activity);
                // The slot's view is bound to its placement and unit before it is handed to
                // BannerSlot.
                bannerView.init(placementId, unitId);
                // Any message from the banner listener leads to a later reload of the slot.
                bannerView.setBannerAdListener(message -> reloadLater());

                return bannerView;
            }

            @Override
            protected void load() {

                view.load();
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
     * appId and appKey are the app's, which the SDK has from init().
     */
    public void createInterstitial(String appId, String appKey, String unitId, String placementId, boolean landscape) {

        if (initialized) {
            // The unit id becomes the holder's key, and the new Ad takes the place of any earlier
            // interstitial.
            interstitial = new Ad(placementId, unitId, landscape, false);
        }
    }

    public void showInterstitial(boolean random) {

        if (interstitial != null) {
            // random is kept as the reward flag and decides whether ready and reward events go out
            // for this interstitial.
            interstitial.show(random);
        }
    }

    public boolean isInterstitialReady() {

        return (interstitial != null) && interstitial.isReady();
    }

    /**
     * The video's ids, which CommonFunction calls appId and appKey.
     */
    public void createVideo(String placementId, String unitId) {

        if (initialized) {
            // landscape is false because create() sets an orientation only on the interstitial
            // handler.
            video = new Ad(placementId, unitId, false, true);
        }
    }

    public void showVideo() {

        if (video != null) {
            video.show();
        }
    }

    public boolean isVideoReady() {

        return (video != null) && video.isReady();
    }

    public void pause() {

        // BannerSlot.each applies the view method to each banner; the posted activity goes unused.
        AdUi.run(activity -> BannerSlot.each(banners, MBBannerView::onPause));
    }

    public void resume() {

        AdUi.run(activity -> BannerSlot.each(banners, MBBannerView::onResume));
    }

    public void destroy() {

        // release is passed to each banner view; the slots stay in the list.
        AdUi.run(activity -> BannerSlot.each(banners, MBBannerView::release));
    }

    /**
     * The interstitial, or the rewarded video, whose SDK handler is an interstitial one.
     */
    private class Ad extends FullScreenHolder<String> implements MBRewardVideoHandler.RewardVideoListener {

        private String placementId;
        private boolean landscape;
        private MBNewInterstitialHandler handler;

        Ad(String placementId, String unitId, boolean landscape, boolean video) {

            super(unitId, video);
            this.placementId = placementId;
            this.landscape = landscape;
            start();
        }

        @Override
        protected void create(Activity activity) {

            if (video) {

                MBRewardVideoHandler videoHandler = new MBRewardVideoHandler(activity, placementId, key);
                videoHandler.setRewardVideoListener(this);
                // A video handler fits the interstitial field, so load() and play() call one type
                // for both kinds.
                handler = videoHandler;
            }
            else {

                handler = new MBNewInterstitialHandler(activity, placementId, key);
                handler.setOrientation(orientation(landscape));
                // The holder is registered as the interstitial's listener too, so both kinds
                // report through the same methods below.
                handler.setInterstitialVideoListener(this);
            }
        }

        @Override
        protected void load() {

            handler.load();
        }

        @Override
        protected void play(Activity activity) {

            handler.show();
        }

        @Override
        public void onResourceLoadSuccess() {

            loaded();
        }

        @Override
        public void onResourceLoadFail(String message) {

            loadFailed();
        }

        @Override
        public void onAdShow() {

            started();
        }

        @Override
        public void onVideoComplete() {

            // A completed video counts as the reward and is sent as the video reward event.
            rewarded();
        }

        @Override
        public void onAdClose() {

            // Frees the session lock taken at show and may start the next load.
            closed();
        }
    }
}
