/*
 * Drives NativeAdView under Robolectric: each test builds an ad config, attaches a new view to a
 * frame layout in a real activity and calls playAd, then moves the clock with idle and checks
 * which child views show and which listener calls were made. The listener is a dynamic proxy that
 * logs every call into events as the method name plus its arguments, so expectations read like
 * "onAdEnded[true]". Timing rests on the 3000 ms movie registered in setUp, and the ad's polling
 * threads are found by name and drained so their posts come back before each assertion.
 */
package ads.nativeview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.FrameLayout;
import ads.nativeview.AdConfig.*;
import ads.nativeview.ClickableCardConfig.CardCorner;
import ads.nativeview.SkipConfig.SkipCorner;
import java.io.IOException;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {
    /**
     * MOVIE must match the data source registered in setUp, so the media player finds its 3000 ms
     * duration; END and PAGE are only compared as loaded URLs.
     */
    static final String MOVIE = "/ads/movie.mp4", END = "https://a.test/end", PAGE = "https://a.test/page";
    Activity activity;
    FrameLayout root;
    NativeAdView ad;
    /**
     * Shared by every ad a test plays, so a second play in one test appends to the same list.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) gives Robolectric's media player a 3000 ms movie with no preparation
        // delay; every time check below counts against it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** A 3 s movie ad of 300 x 200 (centred, 107 px down); a fullscreen one has an end card. */
    static AdConfig movie(AdType type) {
        AdConfig c = new AdConfig(type, ContentType.MOVIE, MOVIE, 300, 200);
        c.setEndCardUrl(type == AdType.FULLSCREEN ? END : null);
        return c;
    }

    /**
     * A JDK dynamic proxy for one interface: every call on it goes to h, which must return a value
     * that fits the method's return type.
     */
    static <T> T proxy(Class<T> type, InvocationHandler h) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h));
    }

    void play(AdConfig config) {
        ad = new NativeAdView(activity, config);
        // a is null for methods with no arguments, so onAdPlaying logs just its name, while
        // onProgress(200, 200) logs "onProgress[200, 200]".
        ad.setAdViewListener(proxy(AdListener.class, (p, m, a) -> events.add(m.getName() + (a == null ? "" : Arrays.toString(a)))));
        root.addView(ad);
        idle(0);
        // playAd comes only after the view is attached to root and one idle pass has run.
        ad.playAd();
        idle(0);
    }

    /** Advances the clock; the ad's polling thread and the main thread catch up. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // The main looper runs first, so tasks due by the new time can post to the polling
        // threads; those are drained, then the main looper runs again for what they post back.
        for (HandlerThread h : pollingThreads()) shadowOf(h.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native ads' polling threads. */
    static List<HandlerThread> pollingThreads() {
        List<HandlerThread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof HandlerThread h && h.getName().equals("example_native_ad_view")) threads.add(h);
        return threads;
    }

    <T extends View> T find(Class<T> type) {
        // Only direct children are searched and the first match wins; null when there is none, as
        // in the fullscreen-only test.
        for (int i = 0; i < ad.getChildCount(); i++) if (type.isInstance(ad.getChildAt(i))) return type.cast(ad.getChildAt(i));
        return null;
    }

    MoviePlayerView movie() { return find(MoviePlayerView.class); }
    AdCardView card() { return find(AdCardView.class); }
    /**
     * Assumes the WebView is the first child of a card or playable view.
     */
    static WebView web(ViewGroup v) { return (WebView) v.getChildAt(0); }
    /**
     * A view onto the tail of events; throws if fewer than n calls were logged.
     */
    List<String> last(int n) { return events.subList(events.size() - n, events.size()); }

    void offline() {
        // A null active network is what the ad treats as offline in the skip and error tests.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void movieAdPlaysShowsButtonsOnTimeAndEndsInEndCard() {
        AdConfig c = movie(AdType.FULLSCREEN);
        // The buttons come due at 500 ms (clickable), 1000 ms (skip) and 2000 ms (privacy); the
        // idles below land at 600, 1200, 2200 and 3200 ms, so each appears in turn.
        c.setSkipConfig(new SkipConfig(true, 1000, SkipCorner.RIGHT_TOP, true));
        c.setEndCardConfig(new EndCardConfig(PAGE, "Privacy", 2000));
        c.setClickableCardConfig(new ClickableCardConfig(true, "market://x", 500, CardCorner.LEFT_TOP, false));
        play(c);
        assertEquals(List.of("onAdPlaying", "onAdStarted"), events);
        // The end card page is already loading at start, long before the movie ends.
        assertEquals(END, shadowOf(web(card())).getLastLoadedUrl());
        // At 600 ms only the 500 ms clickable button is due.
        idle(600);
        assertTrue(find(ClickableEventButton.class).isShown() && !find(SkipButton.class).isShown());
        // At 1200 ms the skip button shows and the privacy button is not yet due.
        idle(600);
        assertTrue(find(SkipButton.class).isShown() && !find(PrivacyButton.class).isShown());
        idle(1000);
        assertTrue(find(PrivacyButton.class).isShown() && events.get(2).equals("onProgress[200, 200]"));
        // At 3200 ms the 3000 ms movie is over: a final progress report, the end, then the end
        // card taking the movie's place.
        idle(1000);
        assertEquals(List.of("onProgress[3000, 3000]", "onAdEnded[true]", "onEvent[END_CARD]"), last(3));
        assertTrue(card().isShown() && !movie().isShown());
        // The page finish is raised by hand, and it is what produces END_CARD_LOAD.
        shadowOf(web(card())).getWebViewClient().onPageFinished(web(card()), END);
        assertEquals(List.of("onEvent[END_CARD_LOAD]"), last(1));
    }

    @Test
    public void nativeAdPlaysWhileHalfOnScreenThenCloses() {
        // Scrolled 1000 px, the 200 px ad is wholly off screen, so play starts nothing and
        // tryPause has nothing to pause.
        root.scrollTo(0, 1000);
        play(movie(AdType.NATIVE_AD));
        assertTrue(events.isEmpty() && !ad.tryPause());
        root.scrollTo(0, 0);
        idle(1000);
        assertEquals(List.of("onAdPlaying", "onAdStarted"), events);
        root.scrollTo(0, 1000);
        idle(1000);
        // A playAd call while the ad is off screen does not resume it.
        ad.playAd();
        assertTrue(events.contains("onAdPaused") && !movie().isPlaying());
        root.scrollTo(0, 0);
        idle(1000);
        assertTrue(events.contains("onAdResumed") && movie().isPlaying());
        // Running past the 3000 ms end makes a native ad close itself and leave its parent.
        idle(3000);
        assertEquals(List.of("onAdEnded[true]", "onAdClosed[true]"), last(2));
        assertNull(ad.getParent());
    }

    @Test
    public void pauseAndResume() {
        play(movie(AdType.FULLSCREEN));
        ad.pauseAd();
        idle(1000);
        ad.playAd();
        idle(1000);
        // The 1000 ms spent paused is not counted; play time is only the second idle's 1000 ms.
        assertTrue(events.subList(2, 4).equals(List.of("onAdPaused", "onAdResumed")) && ad.getPlayTime() == 1000);
    }

    @Test
    public void skipShowsTheEndCardOnlineAndClosesOffline() {
        AdConfig c = movie(AdType.FULLSCREEN);
        // A skip delay of 0 shows the button at once.
        c.setSkipConfig(new SkipConfig(true, 0, SkipCorner.LEFT_TOP, true));
        play(c);
        find(SkipButton.class).performClick();
        assertEquals(List.of("onAdSkipped", "onEvent[END_CARD]"), last(2));
        assertTrue(card().isShown());
        offline();
        // The second play makes a fresh view; with no network the skip closes the ad, reported as
        // onAdClosed[false], instead of showing the end card.
        play(c);
        find(SkipButton.class).performClick();
        assertEquals(List.of("onAdSkipped", "onAdClosed[false]"), last(2));
    }

    @Test
    public void endCardReplayRestartsAndCloseCloses() {
        AdConfig c = movie(AdType.FULLSCREEN);
        c.setSkipConfig(new SkipConfig(true, 1000, SkipCorner.LEFT_TOP, true));
        play(c);
        // 3100 ms runs the 3000 ms movie out, leaving the end card up.
        idle(3100);
        AdCardView card = card();
        // On the card, child 1 acts as replay and child 2 as close.
        card.getChildAt(1).performClick();
        assertEquals(List.of("onAdRestarted", "onAdPlaying", "onAdStarted"), last(3));
        // Replay starts the skip delay over, so the button stays hidden until another 1000 ms have
        // run.
        assertTrue(!card.isShown() && movie().isPlaying() && !find(SkipButton.class).isShown());
        idle(1000);
        assertTrue(find(SkipButton.class).isShown() && ad.getPlayTime() == 1000);
        idle(2100);
        card.getChildAt(2).performClick();
        assertEquals(List.of("onAdClosed[true]"), last(1));
    }

    @Test
    public void clickableCardOpensAndCloses() {
        AdConfig c = movie(AdType.NATIVE_AD_FLEX);
        c.setClickableCardConfig(new ClickableCardConfig(true, PAGE, 0, CardCorner.RIGHT_TOP, true));
        play(c);
        // A click on the movie opens the clickable card over it and pauses the movie, so tryPause
        // then has nothing to pause.
        movie().performClick();
        assertEquals(List.of("onEvent[MOVIE_DISPLAY]", "onEvent[CLICKABLE_EVENT]", "onAdPaused", "onEvent[CLICKABLE_CARD]"), last(4));
        assertTrue(card().isShown() && !movie().isPlaying() && !ad.tryPause());
        assertEquals(PAGE, shadowOf(web(card())).getLastLoadedUrl());
        card().getChildAt(2).performClick();
        assertTrue(!card().isShown() && movie().isPlaying() && events.contains("onAdResumed"));
    }

    @Test
    public void privacyCardOpensInItsOwnWindowAndCloses() {
        AdConfig c = movie(AdType.NATIVE_AD);
        c.setEndCardConfig(new EndCardConfig(PAGE, "Privacy", 0));
        play(c);
        find(PrivacyButton.class).performClick();
        // The privacy card is not a child of the ad; it is the last view added to the window
        // manager, and it takes focus.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        AdCardView card = (AdCardView) windows.get(windows.size() - 1);
        assertTrue(card.isShown() && card.hasFocus() && !movie().isPlaying() && PAGE.equals(shadowOf(web(card)).getLastLoadedUrl()));
        card.getChildAt(2).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(movie().isPlaying() && events.containsAll(List.of("onEvent[PRIVACY_CARD]", "onAdResumed")));
    }

    @Test
    public void soundToggleAndSoundState() {
        AdConfig c = movie(AdType.NATIVE_AD);
        c.setSoundButton(true);
        play(c);
        SoundToggleButton toggle = find(SoundToggleButton.class);
        // The toggle being on goes with the movie muted: after setSoundState(true) the first click
        // mutes and the second unmutes, and setSoundState(false) mutes again and turns the toggle
        // on.
        ad.setSoundState(true);
        toggle.performClick();
        assertTrue(movie().isMuted() && toggle.isOn() && events.contains("onSoundChanged[true]"));
        toggle.performClick();
        assertTrue(!movie().isMuted() && !toggle.isOn() && events.contains("onSoundChanged[false]"));
        ad.setSoundState(false);
        assertTrue(movie().isMuted() && toggle.isOn());
    }

    @Test
    public void resizeAndRelayout() {
        play(movie(AdType.FULLSCREEN));
        // resizeView sets the movie height to 300; relayoutView then sets the card width to 200
        // and reloads its page once, while the movie keeps playing.
        ad.resizeView(400, 300);
        assertEquals(300, movie().getLayoutParams().height);
        ad.relayoutView(200, 100);
        assertEquals(200, card().getLayoutParams().width);
        assertEquals(1, shadowOf(web(card())).getReloadInvocations());
        assertTrue(movie().isPlaying());
    }

    @Test
    public void htmlPlayableAd() {
        AdConfig c = new AdConfig(AdType.FULLSCREEN, ContentType.HTML, PAGE, 300, 200);
        c.setEndCardUrl(END);
        play(c);
        ShadowWebView web = shadowOf(web(find(PlayableView.class)));
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The page reaches the ad through the JavaScript interface named nativeAd; its methods are
        // called here directly, and events are checked only after idle(0) runs the main looper.
        PlayableView.Page page = (PlayableView.Page) web.getJavascriptInterface("nativeAd");
        page.started(); page.progress(500, 1000); page.showable(); page.finished(); page.closable();
        idle(0);
        assertEquals(List.of("onAdPlaying", "onProgress[500, 1000]", "onEvent[PLAYABLE]", "onAdEnded[true]", "onEvent[END_CARD]"), events);
        assertTrue(card().isShown());
    }

    @Test
    public void fullscreenOnlyAdShowsItsEndCard() {
        AdConfig c = movie(AdType.FULLSCREEN);
        c.setFullscreenOnly(true);
        play(c);
        // A fullscreen-only ad makes no movie view and shows its end card at once, ending with
        // onAdEnded[false]; the card hides its replay child and shows close.
        assertNull(movie());
        assertEquals(List.of("onEvent[END_CARD]", "onAdPlaying", "onAdEnded[false]"), events);
        assertTrue(card().isShown() && !card().getChildAt(1).isShown() && card().getChildAt(2).isShown());
    }

    @Test
    public void releaseLetsGoOfEverything() {
        play(movie(AdType.FULLSCREEN));
        WebView web = web(card());
        ad.release();
        // Release removes every child and destroys the card's WebView.
        assertEquals(0, ad.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
        // Native ads released one after another share one polling thread.
        int threads = pollingThreads().size();
        for (int i = 0; i < 2; i++) {
            play(movie(AdType.NATIVE_AD));
            ad.release();
        }
        // Counted against the threads alive before, since earlier tests may leave some; two plays
        // in a row add at most one.
        assertTrue(pollingThreads().size() - threads <= 1);
    }

    @Test
    public void loadErrorsAreReportedByKindAndNetwork() {
        // Every attempt to open /bad.mp4 throws IOException, which is reported as
        // MOVIE_PLAYER_ERROR with a null second argument.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.mp4"), new IOException());
        AdConfig c = new AdConfig(AdType.FULLSCREEN, ContentType.MOVIE, "/bad.mp4", 300, 200);
        c.setEndCardUrl("bad url");
        play(c);
        assertEquals(List.of("onError[MOVIE_PLAYER_ERROR, null]", "onError[END_CARD_LOAD_ERROR, bad url]"), events.subList(0, 2));
        offline();
        WebViewClient client = shadowOf(web(card())).getWebViewClient();
        for (boolean main : new boolean[]{true, false})
            client.onReceivedError(web(card()), proxy(WebResourceRequest.class, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(END) : main), null);
        assertEquals(List.of("onError[END_CARD_INVALID_URL, " + END + "]"), last(1));
    }

    @Test
    public void nonWebClickableLinkIsOpenedOrItsErrorReported() {
        AdConfig c = movie(AdType.NATIVE_AD);
        c.setClickableCardConfig(new ClickableCardConfig(true, "market://details?id=x", 0, CardCorner.FULL_SCREEN, true));
        play(c);
        movie().performClick();
        // Before starting an activity for a non-web link, the ad appends os, osv and clicked
        // parameters to it.
        String market = "market://details?id=x&os=android&osv=35&clicked=1";
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an activity that nothing handles fail, so the next
        // click reports PLAY_STORE_LOAD_ERROR.
        shadowOf(activity.getApplication()).checkActivities(true);
        movie().performClick();
        // The config is changed after play and the next click uses the mailto link, so the link is
        // read from the config when the click happens.
        c.setClickableCardConfig(new ClickableCardConfig(true, "mailto:a@b.test", 0, CardCorner.FULL_SCREEN, true));
        movie().performClick();
        assertTrue(events.containsAll(List.of("onError[PLAY_STORE_LOAD_ERROR, " + market + "]", "onError[CLICKABLE_CARD_LOAD_ERROR, mailto:a@b.test]")));
    }

    @Test
    public void visibilityNeedsHalfTheAdOnScreen() {
        play(movie(AdType.NATIVE_AD));
        // The ad spans 107 to 307; a scroll of 207 leaves rows 0 to 100 on screen, exactly half of
        // 200, while 208 leaves 99, under the 50% needed.
        root.scrollTo(0, 207);
        assertTrue(AdUtils.isViewVisible(ad, 50));
        root.scrollTo(0, 208);
        assertFalse(AdUtils.isViewVisible(ad, 50));
    }
}
