/*
 * Runs the start-up order in one test: the activity is launched, six callback flags are turned on
 * before the init and AnyThink calls so anything those calls report is recorded, and after one
 * idle of the main looper it prints a summary instead of asserting.
 */
package com.dorsatro.kitakubu;

import com.dorsatro.gameengine.CommonFunction;
import com.dorsatro.gameengine.ShadowCommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start (README): the host launches the activity, then the game's native side makes its start-up calls. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        CommonFunction cf = CommonFunction.getInstance();
        cf.initInstance();
        cf.setCommonCallback(true);
        cf.setPermissionCallback(true);
        cf.setDownloadCallback(true);
        cf.setNetworkCallback(true);
        cf.setInterstitialCallback(true);
        cf.setVideoCallback(true);
        cf.initNetworkTools();
        cf.initUserConsent();
        cf.initGameShare();
        cf.initAnyThink("app", "key");
        cf.createAnyThinkBanner(0, "banner", 640, 0, 320, 50, 1280, 720, 1080, 1800, false);
        cf.showAnyThinkBanner(0);
        cf.createAnyThinkInterstitial("inter", true);
        cf.createAnyThinkVideo("video");
        // Lets the ad loads and banner work posted to the main looper finish before the summary
        // reads readiness and the layout's child count.
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getComponentName().flattenToShortString() + " of " + cf.getPackageName() + " " + cf.getPackageVersion()
                + "; views in its ads layout: " + SmartApplication.getInstance().getAdsLayout().getChildCount()
                + "; AnyThink interstitial ready: " + cf.isAnyThinkInterstitialReady("inter") + ", video ready: " + cf.isAnyThinkVideoReady()
                + "\nNative callbacks: " + ShadowCommonFunction.calls);
    }
}
