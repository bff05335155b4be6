/*
 * Loads and shows each of the two adapters once under Robolectric, printing the events each
 * reported instead of asserting them.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's part: builds each adapter with extras and a listener, loads, shows, prints the events. */
@RunWith(RobolectricTestRunner.class)
public class LorlevikRewardedVideoExample {

    @Test
    public void loadAndShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> extra = LorlevikRewardedVideoTest.extra("app", "zone1", "zone1,zone2");
        LorlevikRewardedVideoTest.Events events = new LorlevikRewardedVideoTest.Events();
        for (LorlevikRewardedVideoCustomEvent ad : new LorlevikRewardedVideoCustomEvent[]{
            new LorlevikRewardedVideoAdColony(extra, activity, true, true, events, null),
            new LorlevikRewardedVideoAdCorsa(extra, activity, true, true, events, null)}) {
            ad.load(extra, activity);
            // The stub networks post their answers to the main looper, and idling runs them before
            // the show is attempted.
            ShadowLooper.idleMainLooper();
            ad.show(activity);
            ShadowLooper.idleMainLooper();
            System.out.println(ad.getName() + ": " + events);
            // Both adapters share one Events list, so it is cleared before the next adapter runs
            // and each print holds only that adapter's events.
            events.clear();
        }
    }
}
