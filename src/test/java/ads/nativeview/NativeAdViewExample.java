/*
 * The shadow media player supplies the movie's length, so the ad can run to its end without real
 * media. Every listener call goes to one lambda that prints the method name and its arguments.
 */
package ads.nativeview;

import android.app.Activity;
import android.widget.FrameLayout;
import ads.nativeview.AdConfig.*;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays a 2 s movie ad in an activity to its end card and prints its listener's events. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdViewExample {
    @Test
    public void run() {
        // The path gets a movie that lasts 2000 ms and is prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/ads/movie.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        var activity = Robolectric.buildActivity(Activity.class).setup().get();
        var root = new FrameLayout(activity);
        activity.setContentView(root);
        var config = new AdConfig(AdType.FULLSCREEN, ContentType.MOVIE, "/ads/movie.mp4", 300, 200);
        config.setEndCardUrl("https://a.test/end");
        var ad = new NativeAdView(activity, config);
        ad.setAdViewListener(NativeAdViewTest.proxy(AdListener.class,
                (p, m, a) -> { System.out.println(m.getName() + (a == null ? "" : Arrays.toString(a))); return null; }));
        root.addView(ad);
        NativeAdViewTest.idle(0);
        ad.playAd();
        // 2100 runs past the 2000 ms movie, so playback can end and the end card appear.
        NativeAdViewTest.idle(2100);
        ad.release();
    }
}
