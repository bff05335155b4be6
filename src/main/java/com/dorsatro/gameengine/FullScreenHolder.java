package com.dorsatro.gameengine;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.CountDownTimer;

import com.dorsatro.kitakubu.SmartApplication;

import java.util.List;

/**
 * An interstitial or rewarded video of the ad network managers, under the rules of AdManager's
 * InterstitialHolder and RewardedVideoHolder: loading, ready and playing form its state, a load
 * starts only when all three are false, and the app-session lock is held from show to close. Its
 * events reach the game only while CommonFunction's interstitial or video callback is on. A
 * subclass makes, loads and plays the network's ad, and hands the SDK's events to loaded(),
 * loadFailed(), started(), rewarded(), closed() and playFailed(). The static helpers take a
 * manager's list, null until its init().
 */
abstract class FullScreenHolder<K> {

    protected K key;
    protected boolean video;
    private boolean rewardEnabled, created, loading, ready, playing;

    /**
     * key finds the holder; video selects the video callbacks.
     */
    FullScreenHolder(K key, boolean video) {

        this.key = key;
        this.video = video;
    }

    protected static int orientation(boolean landscape) {

        return landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Makes the ad with its listener set. Runs on the UI thread, as do load() and play().
     */
    protected abstract void create(Activity activity);

    protected abstract void load();

    protected abstract void play(Activity activity);

    /**
     * Posts the making and first load; a subclass calls it last in its constructor.
     */
    protected void start() {

        AdUi.run(activity -> {

            create(activity);
            created = true;
            loading = true;
            load();
        });
    }

    private void loadIfIdle() {

        if (created && !loading && !ready && !playing) {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {
                loading = true;
                activity.runOnUiThread(this::load);
            }
        }
    }

    private void report(Runnable event) {

        CommonFunction commonFunction = CommonFunction.getInstance();

        if (video ? commonFunction.getVideoCallback() : commonFunction.getInterstitialCallback()) {
            event.run();
        }
    }

    /**
     * An interstitial's ready event is sent only while its show flag is set.
     */
    protected void loaded() {

        loading = false;
        ready = true;

        if (video || rewardEnabled) {
            report(video ? CommonFunction::onAdsVideoReady : CommonFunction::onAdsInterstitialReady);
        }
    }

    /**
     * loading stays true for 60 s, so no load starts; after that the next isReady() loads.
     */
    protected void loadFailed() {

        ready = false;

        // allow loading again after 60 seconds
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                loading = false;
            }
        }.start();
    }

    protected void started() {

        ready = false;
        playing = true;
        report(video ? CommonFunction::onAdsVideoStarted : CommonFunction::onAdsInterstitialStarted);
    }

    protected void rewarded() {

        report(CommonFunction::onAdsVideoReward);
    }

    /**
     * An interstitial whose show flag is set reports its reward first.
     */
    protected void closed() {

        if (!video && rewardEnabled) {
            report(CommonFunction::onAdsInterstitialReward);
        }

        report(video ? CommonFunction::onAdsVideoClosed : CommonFunction::onAdsInterstitialClosed);
        playing = false;
        CommonFunction.getInstance().setAppSessionLock(false);
        loadIfIdle();
    }

    private void failed() {

        report(video ? CommonFunction::onAdsVideoFailed : CommonFunction::onAdsInterstitialFailed);
    }

    /**
     * Loads again at once, without the 60 s wait.
     */
    protected void playFailed() {

        failed();
        ready = false;
        playing = false;
        CommonFunction.getInstance().setAppSessionLock(false);
        loadIfIdle();
    }

    private static FullScreenHolder<?> find(List<? extends FullScreenHolder<?>> holders, Object key) {

        if (holders != null) {

            for (FullScreenHolder<?> holder : holders) {

                if (holder.key.equals(key)) {
                    return holder;
                }
            }
        }

        return null;
    }

    /**
     * Shows the first holder with this key; with none, no failure is sent.
     */
    static void show(List<? extends FullScreenHolder<?>> holders, Object key, boolean random) {

        FullScreenHolder<?> holder = find(holders, key);

        if (holder != null) {
            holder.show(random);
        }
    }

    /**
     * As AdManager.isInterstitialReady(): an empty key answers true at the first ready holder, so
     * holders after it are neither asked nor reloaded.
     */
    static boolean isReady(List<? extends FullScreenHolder<?>> holders, Object key) {

        if ("".equals(key) && (holders != null)) {

            for (FullScreenHolder<?> holder : holders) {

                if (holder.isReady()) {
                    return true;
                }
            }

            return false;
        }

        FullScreenHolder<?> holder = find(holders, key);

        return (holder != null) && holder.isReady();
    }

    /**
     * May start a load: this is how a failed or shown ad is loaded again.
     */
    boolean isReady() {

        if (!created) {
            return false;
        }

        loadIfIdle();

        return ready && !playing;
    }

    /**
     * An interstitial's show. The flag plays AdManager's reward flag: kept even when nothing is
     * ready, it rules this holder's later ready and reward events.
     */
    void show(boolean random) {

        rewardEnabled = random;
        show();
    }

    void show() {

        if (isReady()) {

            Activity activity = SmartApplication.getInstance().getActivity();

            if (activity != null) {

                CommonFunction.getInstance().setAppSessionLock(true);

                activity.runOnUiThread(() -> {

                    play(activity);
                });
            }
        }
        else {
            failed();
        }
    }
}
