/*
 * Registers one i-mobile full-screen spot per createInterstitial() call and passes show and
 * readiness queries by spot id to the shared FullScreenHolder helpers. init() must come first:
 * before it the spot list is null, so creates are dropped and queries find nothing. Each Spot
 * posts its registration, listener and first load through start(), and the listener's events then
 * move the holder between loading, ready and playing.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

/**
 * i-mobile full-screen interstitials, one holder per spot, by AdManager's rules.
 */
public class ImobileManager {

    private static ImobileManager instance;
    private boolean initialized;
    private String publisherId, mediaId;
    /**
     * Holds the spots in creation order; show and isReady act on the first one whose spot id
     * matches.
     */
    private List<Spot> spots;

    private ImobileManager() {
    }

    public static synchronized ImobileManager getInstance() {

        if (instance == null) {
            instance = new ImobileManager();
        }

        return instance;
    }

    /**
     * Keeps the ids that each spot is registered with.
     */
    public synchronized void init(String publisherId, String mediaId) {

        if (initialized) {
            return;
        }

        this.publisherId = publisherId;
        this.mediaId = mediaId;
        spots = new ArrayList<>();
        initialized = true;
    }

    public void createInterstitial(String spotId, boolean landscape) {

        if (initialized) {
            spots.add(new Spot(spotId, landscape));
        }
    }

    public void showInterstitial(String spotId, boolean random) {

        FullScreenHolder.show(spots, spotId, random);
    }

    public boolean isReady(String spotId) {

        // An empty spotId asks each spot in turn and answers true at the first ready one.
        return FullScreenHolder.isReady(spots, spotId);
    }

    public void pause() {

        // The activity handed in goes unused; only the SDK-wide call runs.
        AdUi.run(activity -> ImobileSdkAd.stopAll());
    }

    public void resume() {

        AdUi.run(activity -> ImobileSdkAd.startAll());
    }

    public void destroy() {

        AdUi.run(activity -> ImobileSdkAd.activityDestroy());
    }

    private class Spot extends FullScreenHolder<String> {

        private boolean landscape;

        Spot(String spotId, boolean landscape) {

            super(spotId, false);
            this.landscape = landscape;
            // Called last, once the fields are set, because it posts create() and the first load,
            // which read them.
            start();
        }

        @Override
        protected void create(Activity activity) {

            // publisherId and mediaId come from the manager as init() stored them; the spot id is
            // the holder's key.
            ImobileSdkAd.registerSpotFullScreen(activity, publisherId, mediaId, key);
            ImobileSdkAd.setImobileSdkAdListener(key, new ImobileSdkAd.ImobileSdkAdListener() {

                @Override
                public void onAdReadyCompleted() {

                    loaded();
                }

                @Override
                public void onAdShowCompleted() {

                    started();
                }

                @Override
                public void onAdCloseCompleted() {

                    closed();
                }

                @Override
                public void onFailed(String reason) {

                    // Every failure counts as a failed load, so the holder waits 60 s before
                    // loading again.
                    loadFailed();
                }
            });
        }

        @Override
        protected void load() {

            // Each later load, after a close or after the wait that follows a failure, calls this
            // again.
            ImobileSdkAd.start(key);
        }

        @Override
        protected void play(Activity activity) {

            // The SDK's orientation is global: each spot sets its own right before it shows.
            ImobileSdkAd.setAdOrientation(orientation(landscape));
            ImobileSdkAd.showAd(activity, key);
        }
    }
}
