/*
 * Wraps the Lorlevik SDK in a singleton that holds a list of interstitial holders, looked up by
 * unit id, and at most one rewarded video holder. init() posts the SDK's setup and makes the list;
 * creates before it do nothing. One inner class, Ad, serves both kinds: its video flag picks which
 * SDK object create() builds, and the same listener methods turn SDK events into FullScreenHolder
 * state.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import com.dorsatro.kitakubu.SmartApplication;

import java.util.ArrayList;
import java.util.List;

import jp.lorlevik.fluctsdk.LorlevikInterstitial;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideo;
import jp.lorlevik.fluctsdk.LorlevikSdk;

/**
 * Lorlevik interstitials, found by unit id, and rewarded video, by AdManager's rules.
 */
public class LorlevikManager {

    private static LorlevikManager instance;
    private boolean initialized;
    private List<Ad> interstitials;
    private Ad video;

    private LorlevikManager() {
    }

    public static synchronized LorlevikManager getInstance() {

        if (instance == null) {
            instance = new LorlevikManager();
        }

        return instance;
    }

    public synchronized void init() {

        if (initialized) {
            return;
        }

        // The SDK is set up with the application, not with the activity that AdUi.run hands in.
        AdUi.run(activity -> LorlevikSdk.initialize(SmartApplication.getInstance()));

        interstitials = new ArrayList<>();
        initialized = true;
    }

    public void createInterstitial(String groupId, String unitId, boolean landscape) {

        if (initialized) {
            // The list keeps creation order, and lookups return the first matching unit id.
            interstitials.add(new Ad(groupId, unitId, landscape, false));
        }
    }

    public void showInterstitial(String unitId, boolean random) {

        FullScreenHolder.show(interstitials, unitId, random);
    }

    public boolean isInterstitialReady(String unitId) {

        // An empty unitId answers true at the first ready interstitial.
        return FullScreenHolder.isReady(interstitials, unitId);
    }

    /**
     * Replaces any earlier video holder.
     */
    public void createVideo(String groupId, String unitId) {

        if (initialized) {
            // landscape is passed as false because create() sets an orientation only for
            // interstitials.
            video = new Ad(groupId, unitId, false, true);
        }
    }

    public void showVideo() {

        if (video != null) {
            // Shown with no reward flag: as a video holder, its ready and reward events go out
            // through the video callbacks regardless.
            video.show();
        }
    }

    public boolean isVideoReady() {

        return (video != null) && video.isReady();
    }

    /**
     * An interstitial, or the rewarded video, which the SDK makes an interstitial that rewards.
     */
    private class Ad extends FullScreenHolder<String> implements LorlevikRewardedVideo.Listener {

        private String groupId;
        private boolean landscape;
        private LorlevikInterstitial ad;

        Ad(String groupId, String unitId, boolean landscape, boolean video) {

            super(unitId, video);
            this.groupId = groupId;
            this.landscape = landscape;
            start();
        }

        @Override
        protected void create(Activity activity) {

            if (video) {

                LorlevikRewardedVideo rewardedVideo = new LorlevikRewardedVideo(activity, groupId, key);
                rewardedVideo.setListener(this);
                // Stored in the interstitial field, which its type allows, so load() and play()
                // need not tell the two kinds apart.
                ad = rewardedVideo;
            }
            else {

                ad = new LorlevikInterstitial(activity, groupId, key);
                ad.setOrientation(orientation(landscape));
                ad.setListener(this);
            }
        }

        @Override
        protected void load() {

            ad.loadAd();
        }

        @Override
        protected void play(Activity activity) {

            ad.show();
        }

        @Override
        public void onLoaded() {

            loaded();
        }

        @Override
        public void onFailedToLoad(String error) {

            loadFailed();
        }

        @Override
        public void onOpened() {

            started();
        }

        @Override
        public void onShouldReward() {

            // Sends the video reward event, which is reported only while the video callback is on.
            rewarded();
        }

        @Override
        public void onClosed() {

            closed();
        }
    }
}
