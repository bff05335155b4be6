/*
 * Wraps the nend SDK in a singleton with two lists of full-screen holders, full boards and
 * interstitial videos, both looked up by integer spot id, plus at most one interstitial. init()
 * only makes the two lists, and creates made before it do nothing. FullBoard serves both list
 * kinds and builds a video with a full-board fallback when it is given a fallback api key.
 * Interstitial uses the SDK's static interstitial calls and turns a show's result into the start
 * or failure event. destroy() releases the ad objects of the interstitial videos.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import com.dorsatro.kitakubu.SmartApplication;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdInterstitialVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * nend full boards and interstitial videos, found by spot id, and interstitial, replaced by each
 * create, by AdManager's rules.
 */
public class NendManager {

    private static NendManager instance;
    private boolean initialized;
    private List<FullBoard> fullBoards;
    private List<FullBoard> interstitialVideos;
    private Interstitial interstitial;

    private NendManager() {
    }

    public static synchronized NendManager getInstance() {

        if (instance == null) {
            instance = new NendManager();
        }

        return instance;
    }

    /**
     * The SDK needs no start of its own.
     */
    public synchronized void init() {

        if (initialized) {
            return;
        }

        fullBoards = new ArrayList<>();
        interstitialVideos = new ArrayList<>();
        initialized = true;
    }

    public void createFullBoard(String apiKey, int spotId, boolean landscape) {

        if (initialized) {
            // null and 0 mean no fallback, so create() builds a plain full board.
            fullBoards.add(new FullBoard(apiKey, spotId, landscape, null, 0));
        }
    }

    public void showFullBoard(int spotId, boolean random) {

        // spotId is boxed to an Integer, which equals a holder's key when the numbers match.
        FullScreenHolder.show(fullBoards, spotId, random);
    }

    public boolean isFullBoardReady(int spotId) {

        // A spot id never equals the empty string, so here isReady() always looks up a single
        // holder.
        return FullScreenHolder.isReady(fullBoards, spotId);
    }

    public void createInterstitial(String apiKey, int spotId) {

        if (initialized) {
            interstitial = new Interstitial(apiKey, spotId);
        }
    }

    public void showInterstitial(boolean random) {

        if (interstitial != null) {
            interstitial.show(random);
        }
    }

    /**
     * The video spot, with the full board spot shown when no video can be had.
     */
    public void createInterstitialVideo(String apiKey, int spotId, String videoApiKey, int videoSpotId, boolean landscape) {

        if (initialized) {
            // The video's ids become the holder's own, and the full-board ids go in as its
            // fallback. For example, createInterstitialVideo("A", 5, "V", 9, true) makes a holder
            // keyed 9 that loads with "V" and falls back to full-board spot 5 with "A".
            interstitialVideos.add(new FullBoard(videoApiKey, videoSpotId, landscape, apiKey, spotId));
        }
    }

    public void showInterstitialVideo(int videoSpotId, boolean random) {

        // Found by the video spot id, not the fallback one.
        FullScreenHolder.show(interstitialVideos, videoSpotId, random);
    }

    public boolean isInterstitialVideoReady(int videoSpotId) {

        return FullScreenHolder.isReady(interstitialVideos, videoSpotId);
    }

    public void destroy() {

        AdUi.run(activity -> {

            if (interstitialVideos != null) {

                for (FullBoard video : interstitialVideos) {

                    // fullBoard is null for a holder whose create() has not run yet.
                    if (video.fullBoard != null) {
                        video.fullBoard.releaseAd();
                    }
                }
            }
        });
    }

    /**
     * A full board, or with a fallback an interstitial video, which the SDK makes a full board.
     */
    private class FullBoard extends FullScreenHolder<Integer> implements NendAdFullBoard.FullBoardAdListener {

        private String apiKey, fallbackApiKey;
        private int fallbackSpotId;
        private boolean landscape;
        private NendAdFullBoard fullBoard;

        FullBoard(String apiKey, int spotId, boolean landscape, String fallbackApiKey, int fallbackSpotId) {

            super(spotId, false);
            this.apiKey = apiKey;
            this.landscape = landscape;
            this.fallbackApiKey = fallbackApiKey;
            this.fallbackSpotId = fallbackSpotId;
            start();
        }

        @Override
        protected void create(Activity activity) {

            if (fallbackApiKey != null) {

                NendAdInterstitialVideo video = new NendAdInterstitialVideo(activity, key, apiKey);
                video.setFallbackFullboard(fallbackSpotId, fallbackApiKey);
                // Kept in the full-board field, so load(), play() and the orientation and listener
                // below serve both kinds.
                fullBoard = video;
            }
            else {
                fullBoard = new NendAdFullBoard(activity, key, apiKey);
            }

            fullBoard.setOrientation(orientation(landscape));
            fullBoard.setAdListener(this);
        }

        @Override
        protected void load() {

            fullBoard.loadAd();
        }

        @Override
        protected void play(Activity activity) {

            fullBoard.show(activity);
        }

        @Override
        public void onLoaded() {

            loaded();
        }

        @Override
        public void onFailedToLoad() {

            loadFailed();
        }

        @Override
        public void onShowAd() {

            started();
        }

        @Override
        public void onDismissAd() {

            closed();
        }
    }

    private class Interstitial extends FullScreenHolder<Integer> implements NendAdInterstitial.OnCompletionListener, NendAdInterstitial.OnClickListener {

        private String apiKey;

        Interstitial(String apiKey, int spotId) {

            super(spotId, false);
            this.apiKey = apiKey;
            start();
        }

        @Override
        protected void create(Activity activity) {

            // The listener is set on the SDK class, not on an object, so a new Interstitial takes
            // over the load events of the one before.
            NendAdInterstitial.setListener(this);
        }

        @Override
        protected void load() {

            // Loads with the application context, so no activity is needed.
            NendAdInterstitial.loadAd(SmartApplication.getInstance(), apiKey, key);
        }

        /**
         * The show's result stands for the start event, which the SDK does not send.
         */
        @Override
        protected void play(Activity activity) {

            if (NendAdInterstitial.showAd(activity, key, this)) {
                // true counts as the start: the holder goes from ready to playing and sends the
                // started event.
                started();
            }
            else {
                // false sends the failure, frees the session lock taken by show() and starts a new
                // load at once.
                playFailed();
            }
        }

        @Override
        public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {

            if (status == NendAdInterstitial.NendAdInterstitialStatusCode.SUCCESS) {
                loaded();
            }
            else {
                // Any status other than SUCCESS holds off the next load for 60 s.
                loadFailed();
            }
        }

        @Override
        public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {

            // Any click type ends the show: closed() frees the session lock and may start the next
            // load.
            closed();
        }
    }
}
