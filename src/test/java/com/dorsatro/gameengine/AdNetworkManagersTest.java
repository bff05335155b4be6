/*
 * Exercises the game's ad bridge, CommonFunction, under Robolectric: each test starts one network
 * and drives its banner, interstitial or video through the calls the game makes. Results are read
 * from the ads layout the banners go into and from the game callbacks recorded in calls. Shared
 * helpers carry the common cases: a banner shown then hidden, a full-screen ad that plays with its
 * reward and reloads, a load that a pause makes fail, and one that a destroy keeps from landing.
 * The last two tests check the banner size rule and the rules on the show flag, session lock and
 * callback switch.
 */
package com.dorsatro.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorsatro.kitakubu.AppActivity;
import com.dorsatro.kitakubu.SmartApplication;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ad network managers, each job as the game calls it through CommonFunction, then the rules
 * they share. Managers and SDK stand-ins keep their state across tests, so each test uses its own
 * indexes and ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkManagersTest {

    private static final String STARTED = "onAdsInterstitialStarted", REWARD = "onAdsInterstitialReward", CLOSED = "onAdsInterstitialClosed", READY = "onAdsInterstitialReady";
    private final CommonFunction cf = CommonFunction.getInstance();
    /**
     * The recorded name of each game callback, in order; cleared in setUp so each test sees only
     * its own.
     */
    private final List<String> calls = ShadowCommonFunction.calls;
    private ActivityController<AppActivity> activity;
    private FrameLayout layout;

    @Before
    public void setUp() {
        calls.clear();
        // setup takes the activity through create, start and resume, so the pause and destroy
        // helpers start from a running activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup();
        layout = SmartApplication.getInstance().getAdsLayout();
        // Both callback switches are turned on again for every test, since one test turns the
        // interstitial switch off on the shared instance.
        cf.setInterstitialCallback(true);
        cf.setVideoCallback(true);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static void wait60s() {
        // Moves the main looper's clock 60 s, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** The container last added to the ads layout. */
    private ViewGroup lastBanner() {
        return (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
    }

    private boolean filled() {
        // Serves as the loaded check for banners in the lifecycle tests.
        return lastBanner().getChildAt(0).getBackground() != null;
    }

    /** A banner made at index 1 is loaded, shown in the ads layout and hidden again. */
    private void banner(IntConsumer create, IntConsumer show, IntConsumer hide) {
        // Each network's banner test uses index 1, and the container checked is the last one the
        // layout got.
        create.accept(1);
        idle();
        show.accept(1);
        assertEquals(View.VISIBLE, lastBanner().getVisibility());
        assertTrue(filled());
        hide.accept(1);
        // Hiding leaves the container INVISIBLE rather than GONE, so it keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, lastBanner().getVisibility());
    }

    /** Loaded once made; a show flagged true plays with its reward, and the reload is reported. */
    private void interstitial(Runnable create, BooleanSupplier ready, Consumer<Boolean> show) {
        create.run();
        idle();
        // Ready after a single idle, so the load is answered on the main looper.
        assertTrue(ready.getAsBoolean());
        show.accept(true);
        idle();
        // The first load sends no callback; the list holds only the play, the reward that the true
        // flag brings, and the reload's READY.
        assertEquals(List.of(STARTED, REWARD, CLOSED, READY), calls);
    }

    private void video(Runnable create, BooleanSupplier ready, Runnable show) {
        create.run();
        idle();
        assertTrue(ready.getAsBoolean());
        show.run();
        idle();
        // Unlike an interstitial, the first video load reports onAdsVideoReady before the show.
        assertEquals(List.of("onAdsVideoReady", "onAdsVideoStarted", "onAdsVideoReward", "onAdsVideoClosed", "onAdsVideoReady"), calls);
    }

    /** A load answered while paused fails; no load starts for 60 s, then one lands. */
    private void pauseResume(IntConsumer create, IntPredicate loaded) {
        create.accept(1);
        activity.pause();
        idle();
        activity.resume();
        // The check is called as the game would poll it; its answer is not asserted yet.
        loaded.test(1);
        idle();
        // Still not loaded after the idle: no new load starts within 60 s of the failed one.
        assertFalse(loaded.test(1));
        // After 60 s on the clock, a check and an idle bring the load in.
        wait60s();
        loaded.test(1);
        idle();
        assertTrue(loaded.test(1));
    }

    /** A load pending when the activity is destroyed never lands. */
    private void destroy(IntConsumer create, IntPredicate loaded) {
        // Index 2 keeps this load apart from pauseResume's at index 1 on the same activity.
        create.accept(2);
        activity.destroy();
        idle();
        assertFalse(loaded.test(2));
    }

    private IntConsumer shown(IntConsumer create, IntConsumer show) {
        // Makes each create also show the banner, because filled reads the last container in the
        // layout.
        return i -> {
            create.accept(i);
            show.accept(i);
        };
    }

    @Test
    public void adGenerationBanner() {
        cf.initAdGeneration();
        banner(i -> cf.createAdGenerationBanner(i, "loc", 640, 0, 320, 50, 1280, 720, 1080, 1800, true), cf::showAdGenerationBanner, cf::hideAdGenerationBanner);
    }

    @Test
    public void adGenerationLifecycle() {
        cf.initAdGeneration();
        // Indexes 11 and 12 stay clear of index 1, which adGenerationBanner uses on the same
        // manager.
        IntConsumer create = shown(i -> cf.createAdGenerationBanner(10 + i, "loc", 640, 0, 320, 50, 1280, 720, 1080, 1800, false), i -> cf.showAdGenerationBanner(10 + i));
        pauseResume(create, i -> filled());
        destroy(create, i -> filled());
    }

    @Test
    public void admobBanner() {
        cf.initAdmob();
        banner(i -> cf.createAdmobBanner(i, "unit", 640, 0, 320, 50, 1280, 720, 1080, 1800), cf::showAdmobBanner, cf::hideAdmobBanner);
    }

    @Test
    public void admobInterstitial() {
        cf.initAdmob();
        interstitial(() -> cf.createAdmobInterstitial("ai", true), () -> cf.isAdmobInterstitialReady("ai"), r -> cf.showAdmobInterstitial("ai", r));
        // As AdManager's: an empty id asks whether any is ready.
        assertTrue(cf.isAdmobInterstitialReady(""));
    }

    @Test
    public void admobVideo() {
        cf.initAdmob();
        video(() -> cf.createAdmobVideo("av"), cf::isAdmobVideoReady, cf::showAdmobVideo);
    }

    @Test
    public void admobLifecycle() {
        cf.initAdmob();
        // Both steps use the same video id, and readiness is checked without one.
        pauseResume(i -> cf.createAdmobVideo("lv"), i -> cf.isAdmobVideoReady());
        destroy(i -> cf.createAdmobVideo("lv"), i -> cf.isAdmobVideoReady());
    }

    @Test
    public void imobileInterstitial() {
        cf.initImobile("pub", "media");
        interstitial(() -> {
            cf.createImobile("s", true);
            cf.createImobile("p", false);
        }, () -> cf.isImobileReady("s"), r -> cf.showImobile("s", r));
        // The landscape spot played in landscape, though a portrait spot was made after it.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, (int) ReflectionHelpers.getStaticField(ImobileSdkAd.class, "orientation"));
    }

    @Test
    public void imobileLifecycle() {
        cf.initImobile("pub", "media");
        // Ids l1 and l2 keep the two steps apart.
        pauseResume(i -> cf.createImobile("l" + i, false), i -> cf.isImobileReady("l" + i));
        destroy(i -> cf.createImobile("l" + i, false), i -> cf.isImobileReady("l" + i));
    }

    @Test
    public void ironSourceBanner() {
        cf.initIronSource("key");
        banner(i -> cf.createIronSourceBanner(i, "place", 640, 0, 320, 50, 1280, 720, 1080, 1800), cf::showIronSourceBanner, cf::hideIronSourceBanner);
    }

    @Test
    public void ironSourceInterstitial() {
        cf.initIronSource("key");
        interstitial(cf::createIronSourceInterstitial, cf::isIronSourceInterstitialReady, r -> cf.showIronSourceInterstitial("place", r));
    }

    @Test
    public void ironSourceVideo() {
        cf.initIronSource("key");
        video(cf::createIronSourceVideo, cf::isIronSourceVideoReady, () -> cf.showIronSourceVideo("place"));
    }

    @Test
    public void ironSourcePauseResume() {
        cf.initIronSource("key");
        pauseResume(i -> cf.createIronSourceInterstitial(), i -> cf.isIronSourceInterstitialReady());
    }

    @Test
    public void mintegralBanner() {
        cf.initMintegral("app", "key");
        banner(i -> cf.createMintegralBanner(i, "place", "unit", 640, 0, 320, 50, 1280, 720, 1080, 1800), cf::showMintegralBanner, cf::hideMintegralBanner);
    }

    @Test
    public void mintegralInterstitial() {
        cf.initMintegral("app", "key");
        interstitial(() -> cf.createMintegralInterstitial("app", "key", "unit", "place", true), cf::isMintegralInterstitialReady, cf::showMintegralInterstitial);
    }

    @Test
    public void mintegralVideo() {
        cf.initMintegral("app", "key");
        video(() -> cf.createMintegralVideo("place", "unit"), cf::isMintegralVideoReady, cf::showMintegralVideo);
    }

    @Test
    public void mintegralLifecycle() {
        cf.initMintegral("app", "key");
        IntConsumer create = shown(i -> cf.createMintegralBanner(10 + i, "place", "unit", 640, 0, 320, 50, 1280, 720, 1080, 1800), i -> cf.showMintegralBanner(10 + i));
        pauseResume(create, i -> filled());
        destroy(create, i -> filled());
    }

    @Test
    public void nendFullBoard() {
        cf.initNend();
        interstitial(() -> cf.createNendFullBoard("key", "11", true), () -> cf.isNendFullBoardReady("11"), r -> cf.showNendFullBoard("11", r));
    }

    @Test
    public void nendInterstitial() {
        cf.initNend();
        // This kind has no ready check, so the helper is given one that is always true.
        interstitial(() -> cf.createNendInterstitial("key", "21"), () -> true, cf::showNendInterstitial);
    }

    @Test
    public void nendInterstitialVideo() {
        cf.initNend();
        interstitial(() -> cf.createNendInterstitialVideo("key", "31", "vkey", "32", true), () -> cf.isNendInterstitialVideoReady("32"), r -> cf.showNendInterstitialVideo("32", r));
    }

    @Test
    public void nendDestroy() {
        cf.initNend();
        destroy(i -> cf.createNendInterstitialVideo("key", "41", "vkey", "42", false), i -> cf.isNendInterstitialVideoReady("42"));
    }

    @Test
    public void lorlevikInterstitial() {
        cf.initLorlevik();
        interstitial(() -> cf.createLorlevikInterstitial("group", "li", true), () -> cf.isLorlevikInterstitialReady("li"), r -> cf.showLorlevikInterstitial("li", r));
    }

    @Test
    public void lorlevikVideo() {
        cf.initLorlevik();
        video(() -> cf.createLorlevikVideo("group", "lv"), cf::isLorlevikVideoReady, cf::showLorlevikVideo);
    }

    /** Both scaling branches of AdManager's rule: by width on a tall screen, by height on a wide one. */
    @Test
    public void bannerSizeAndPlace() {
        cf.initAdmob();
        cf.createAdmobBanner(50, "unit", 640, 0, 320, 80, 1280, 720, 1080, 1800);
        cf.createAdmobBanner(51, "unit", 640, 40, 320, 50, 1280, 800, 1080, 1600);
        for (int i = 50; i < 52; i++) {
            cf.showAdmobBanner(i);
            cf.showAdmobBanner(i);
        }
        // Each banner was shown twice, yet the layout holds one container per index.
        assertEquals(2, layout.getChildCount());
        View tall = layout.getChildAt(0), wide = layout.getChildAt(1);
        // The numbers fit a width scale of 1080/1280: 320 × 80 times that, doubled, is 540 × 135;
        // x 270 centres 540 on the 1080 screen; y 1732.5 is 1800 less half of 135.
        assertEquals(List.of(540, 135, 270f, 1732.5f), List.of(tall.getLayoutParams().width, tall.getLayoutParams().height, tall.getX(), tall.getY()));
        // Here a height scale of 1600/800 is used: doubled, that is 4, so 320 × 50 becomes 1280 ×
        // 200; centred, x is 540 − 640 = −100, and y is 1600 − 40 × 2 − 100 = 1420.
        assertEquals(List.of(1280, 200, -100f, 1420f), List.of(wide.getLayoutParams().width, wide.getLayoutParams().height, wide.getX(), wide.getY()));
    }

    /**
     * The show flag rules the reward and the next ready event, and is kept by a show that fails;
     * the session lock holds while the ad plays; with the callback off nothing is sent.
     */
    @Test
    public void interstitialFlagLockAndCallback() {
        cf.initAdmob();
        cf.setAppSession(true);
        cf.createAdmobInterstitial("rules", false);
        idle();
        cf.showAdmobInterstitial("rules", false);
        // Clearing the session while the interstitial plays is refused, so the lock still holds.
        cf.setAppSession(false);
        assertTrue(cf.getAppSession());
        idle();
        // After the idle the ad has closed, and clearing the session now takes effect.
        cf.setAppSession(false);
        assertFalse(cf.getAppSession());
        cf.setAppSession(true);
        cf.showAdmobInterstitial("rules", false);
        // The second show fails while the first still plays, but its true flag is kept, so this
        // play ends with a reward and a ready call.
        cf.showAdmobInterstitial("rules", true);
        idle();
        // The first play, flagged false, gave only STARTED and CLOSED, with no reward and no
        // READY.
        assertEquals(List.of(STARTED, CLOSED, STARTED, "onAdsInterstitialFailed", REWARD, CLOSED, READY), calls);
        // With the interstitial callback off, a further show adds nothing to calls.
        cf.setInterstitialCallback(false);
        cf.showAdmobInterstitial("rules", true);
        idle();
        assertEquals(7, calls.size());
    }
}
