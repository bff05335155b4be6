/*
 * Tests the AdColony and AdCorsa rewarded-video adapters under Robolectric against stub networks
 * that answer on the main looper. Each test builds adapters with an Events list as their listener
 * and calls load and show as the SDK would. It then idles the looper so the posted callbacks run,
 * and compares the ordered event strings. The stubs keep static state, including one listener for
 * all zones, so flags are reset before each test and adapters can affect each other through that
 * state.
 */
package jp.lorlevik.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.glossomads.sdk.GlossomAds;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting.LorlevikGender;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoTest {
    /**
     * A successful show reports these four events in this order, and tests append the string once
     * for each ad that played.
     */
    private static final String PLAYED = "opened, started, reward, closed";

    /** The SDK's listener: records what an adapter reports. */
    static class Events extends ArrayList<String> implements LorlevikRewardedVideoCustomEvent.Listener {
        public void onLoaded(LorlevikRewardedVideoCustomEvent e) { add("loaded"); }
        /**
         * The code and the message are joined as text, so a null message is recorded as the word
         * null.
         */
        public void onFailedToLoad(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode c, String s) { add("failedToLoad " + c + " " + s); }
        public void onOpened(LorlevikRewardedVideoCustomEvent e) { add("opened"); }
        public void onStarted(LorlevikRewardedVideoCustomEvent e) { add("started"); }
        public void onShouledReward(LorlevikRewardedVideoCustomEvent e) { add("reward"); }
        public void onClosed(LorlevikRewardedVideoCustomEvent e) { add("closed"); }
        public void onClicked(LorlevikRewardedVideoCustomEvent e) { add("clicked"); }
        public void onFailedToPlay(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode c, String s) { add("failedToPlay " + c + " " + s); }
    }

    /**
     * Map.of rejects null values, and the last entry lists every zone, comma-separated.
     */
    static Map<String, String> extra(String appId, String zoneId, String allZoneIds) {
        return Map.of("app_id", appId, "zone_id", zoneId, "all_zone_ids_processed", allZoneIds);
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and an empty
     * Events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Events events = new Events();

    /**
     * The stub flags are static and can carry over from an earlier test.
     */
    @Before
    public void networksWork() {
        AdColony.fill = true;
        GlossomAds.loadError = GlossomAds.playError = null;
    }

    private LorlevikRewardedVideoAdColony colony(String appId, String zoneId, String zones, Events to) {
        return new LorlevikRewardedVideoAdColony(extra(appId, zoneId, zones), activity, false, true, to, null);
    }

    private LorlevikRewardedVideoAdCorsa corsa(String zoneId, Events to, LorlevikAdRequestTargeting targeting) {
        return new LorlevikRewardedVideoAdCorsa(extra("app", zoneId, "c1,c2"), activity, false, true, to, targeting);
    }

    /** Loads (shows) as the SDK does, then runs what the networks posted. */
    private void load(LorlevikRewardedVideoCustomEvent... all) {
        // Extras are null here because each adapter already got its map in its constructor.
        for (LorlevikRewardedVideoCustomEvent e : all) e.load(null, activity);
        ShadowLooper.idleMainLooper();
    }

    private void show(LorlevikRewardedVideoCustomEvent... all) {
        for (LorlevikRewardedVideoCustomEvent e : all) e.show(activity);
        ShadowLooper.idleMainLooper();
    }

    private void assertEvents(String expected) {
        assertEquals("[" + expected + "]", events.toString());
    }

    @Test
    public void adColonyLoadsAndPlays() {
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1,z2", events);
        load(ad);
        show(ad);
        // The stub ad never reports a click itself, so the test calls its listener directly.
        ad.mAd.getListener().onClicked();
        assertEvents("loaded, " + PLAYED + ", clicked");
    }

    @Test
    public void adColonyNotFilledFailsForGood() {
        AdColony.fill = false;
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1,z2", events);
        // The second load is expected to fail with a different code and message rather than report
        // no fill again.
        load(ad);
        load(ad);
        assertEvents("failedToLoad NO_ADS NOT_FILLED, failedToLoad LOAD_FAILED CONFIGURE_FAILED");
    }

    @Test
    public void adColonyRefusesListenerWithoutAppIdAndUnknownZone() {
        // An empty app id leaves the stub AdColony unconfigured, so setting the reward listener
        // fails. Zone z9 is not among the configured zones (only z1), so the request is refused.
        load(colony("", "z1", "z1", events), colony("app", "z9", "z1", events));
        assertEvents("failedToLoad WRONG_CONFIGURATION REWARD_LISTENER_SET_FAILED, "
            + "failedToLoad WRONG_CONFIGURATION REQUEST_INTERSTITIAL_FAILED");
    }

    @Test
    public void secondLoadOnlyWarns() {
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1,z2", events);
        LorlevikRewardedVideoAdCorsa corsa = corsa("c1", events, null);
        load(ad, corsa);
        // Loading an already loaded adapter again reports no event, and each adapter instead
        // writes one log line under its tag.
        load(ad, corsa);
        assertEvents("loaded, loaded");
        assertEquals(1, ShadowLog.getLogsForTag("LorlevikRewardedVideoAdColony").size());
        assertEquals(1, ShadowLog.getLogsForTag(LorlevikRewardedVideoAdCorsa.TAG).size());
    }

    @Test
    public void showsOnlyALoadedAdOnce() {
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1,z2", events);
        LorlevikRewardedVideoAdCorsa early = corsa("c1", events, null);
        LorlevikRewardedVideoAdCorsa corsa = corsa("c1", events, null);
        // Before loading, both shows fail as not ready, and three loads (early and corsa share
        // zone c1) yield two loaded events. Second shows are refused at once, while plays run only
        // when the looper idles, so both refusals come before the two PLAYED runs.
        show(ad, early);
        load(ad, early, corsa);
        show(ad, ad, corsa, corsa);
        String notReady = "failedToPlay VIDEO_PLAY_FAILED PRELOAD_NOT_COMPLETED, ";
        String refused = "failedToPlay VIDEO_PLAY_FAILED CANT_SHOW, ";
        assertEvents(notReady + notReady + "loaded, loaded, " + refused + refused + PLAYED + ", " + PLAYED);
    }

    @Test
    public void adColonyAdExpires() {
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1,z2", events);
        load(ad);
        // Advancing the clock an hour fires the stub's 60-minute expiry, so EXPIRED is reported
        // before any show, and the later show finds no ad.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        show(ad);
        assertEvents("loaded, failedToPlay EXPIRED -2, failedToPlay VIDEO_PLAY_FAILED PRELOAD_NOT_COMPLETED");
    }

    @Test
    public void targetingBecomesAdColonyMetadata() {
        LorlevikRewardedVideoAdColony ad = colony("app", "z1", "z1", events);
        // A child-directed request yields age 12 and no gender even though MALE is given. An adult
        // keeps age 30 and FEMALE becomes "female", and UNKNOWN sets no gender.
        AdColonyUserMetadata child = metadata(ad, null, LorlevikGender.MALE, ChildDirectedConfigs.GOOGLE_CHILD_RATE);
        assertEquals(12, child.getUserAge());
        assertNull(child.getUserGender());
        AdColonyUserMetadata adult = metadata(ad, 30, LorlevikGender.FEMALE, null);
        assertEquals(30, adult.getUserAge());
        assertEquals("female", adult.getUserGender());
        assertNull(metadata(ad, null, LorlevikGender.UNKNOWN, null).getUserGender());
    }

    private static AdColonyUserMetadata metadata(LorlevikRewardedVideoAdColony ad, Integer age, LorlevikGender gender,
                                                 ChildDirectedConfigs configs) {
        return ad.createConfiguredAdOptions(new LorlevikAdRequestTargeting(age, gender, configs)).getUserMetadata();
    }

    @Test
    public void adCorsaRefusesChildDirectedRequests() {
        load(corsa("c1", events, new LorlevikAdRequestTargeting(null, null, ChildDirectedConfigs.GOOGLE_CHILD_RATE)));
        assertEvents("failedToLoad NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY null");
    }

    @Test
    public void adCorsaFailuresCarryTheNetworkError() {
        GlossomAds.loadError = GlossomAds.GlossomAdsError.NO_AD;
        load(corsa("c1", events, null));
        // The load error is cleared before the second adapter loads, so that only its play fails.
        GlossomAds.loadError = null;
        GlossomAds.playError = GlossomAds.GlossomAdsError.UNKNOWN;
        LorlevikRewardedVideoAdCorsa ad = corsa("c1", events, null);
        load(ad);
        show(ad);
        // An error the adapter does not list has no string.
        assertEvents("failedToLoad LOAD_FAILED NO_AD, loaded, failedToPlay VIDEO_PLAY_FAILED null");
    }

    @Test
    public void adCorsaRewardsOnlyWhatTheNetworkRewarded() {
        LorlevikRewardedVideoAdCorsa ad = corsa("c1", events, null);
        // The manager listener is driven directly, without a load: a reward marked unsuccessful
        // adds no reward event, while the close is still reported.
        ad.mManagerListener.onReward(false); // skipped
        ad.mManagerListener.onClose();
        assertEvents("closed");
    }

    @Test
    public void managersRouteEachEventToItsZone() {
        Events other = new Events();
        LorlevikRewardedVideoAdColony ad = colony("app", "z2", "z1,z2", events);
        LorlevikRewardedVideoAdCorsa corsa = corsa("c2", events, null);
        // Both stub networks hold one listener for all zones. The other list owns the z1 and c1
        // adapters, and after only the z2 and c2 ads play it has seen just its two loads, so play
        // events must be routed by zone.
        load(colony("app", "z1", "z1,z2", other), ad, corsa("c1", other, null), corsa);
        show(ad, corsa);
        assertEquals("[loaded, loaded]", other.toString());
        assertEvents("loaded, loaded, " + PLAYED + ", " + PLAYED);
    }

    @Test
    public void adColonyIsConfiguredAgainWhenAppOrZonesChange() {
        // Trace: z1 alone loads. When the zone list grows to z1,z2, AdColony is configured again
        // and z2 loads. An empty app id makes configuring fail, and restoring the app id gives a
        // fresh configuration and a load.
        for (String[] a : new String[][]{{"app", "z1", "z1"}, {"app", "z2", "z1,z2"}, {"", "z2", "z1,z2"}, {"app", "z2", "z1,z2"}}) {
            load(colony(a[0], a[1], a[2], events));
        }
        assertEvents("loaded, loaded, failedToLoad WRONG_CONFIGURATION REWARD_LISTENER_SET_FAILED, loaded");
    }
}
