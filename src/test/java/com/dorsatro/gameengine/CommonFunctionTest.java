/*
 * Drives CommonFunction under Robolectric against a real AppActivity. Each call is checked by what
 * it changes in the device shadows, or by the callbacks that ShadowCommonFunction records in its
 * shared calls list. start() runs before every test: it wipes the CommonFunction and AdManager
 * singletons, clears the list and the AnyThink failure switches, builds a resumed activity and
 * starts AnyThink, so no state crosses tests. Work that the code posts to the main looper runs
 * only when a test idles it, which is why idle() and click() sit between an action and its
 * assertions.
 */
package com.dorsatro.gameengine;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.dorsatro.gameengine.ShadowCommonFunction.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATSDK;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.banner.api.ATNativeBannerView;
import com.dorsatro.kitakubu.AppActivity;
import com.dorsatro.kitakubu.R;
import com.dorsatro.kitakubu.SmartApplication;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 8 from the start as the game runs them: the activity up, then CommonFunction's calls. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    /**
     * The one runtime permission these tests request, deny and check; its results are delivered
     * with request code 1001.
     */
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    ActivityController<AppActivity> controller;
    AppActivity activity;
    CommonFunction cf;

    @Before
    public void start() {
        // Cleared by reflection so getInstance() below builds a fresh object; otherwise callback
        // flags, session state and loaded ads from an earlier test would carry over.
        ReflectionHelpers.setStaticField(CommonFunction.class, "_instance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        // Static switches that make loads come back empty or plays fail; the failure tests turn
        // them on, so they are turned off first.
        ATSDK.noFill = ATInterstitial.playFails = false;
        // The recorded list is static and outlives each test, so it is emptied here.
        calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        cf = CommonFunction.getInstance();
        // Every AnyThink test below relies on the SDK having been started by this call.
        cf.initAnyThink("app", "key");
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idles first so that a dialog the code posts to the main looper is showing. It idles again
     * after the click so that work the button posts, such as starting an activity or a callback,
     * has run before the caller asserts. It returns the dialog so its button text can be checked.
     */
    static AlertDialog click(int button) {
        idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getButton(button).performClick();
        idle();
        return d;
    }

    @Test
    public void startAndLifecycle() {
        SmartApplication app = SmartApplication.getInstance();
        // SmartApplication holds the running activity and an ads layout that setup() has already
        // attached to a window.
        assertSame(activity, app.getActivity());
        assertTrue(app.getAdsLayout().isAttachedToWindow());
        // With the permission callback on, the forwarded result shows up as exactly one recorded
        // onPermissionUpdated with granted true.
        cf.setPermissionCallback(true);
        activity.onRequestPermissionsResult(1001, new String[]{READ}, new int[]{PERMISSION_GRANTED});
        assertEquals(List.of("onPermissionUpdated 0 true"), calls);
        // The session is true while the activity runs; tearing the activity down clears both the
        // session flag and the application's activity reference.
        assertTrue(cf.getAppSession());
        controller.pause().stop().destroy();
        assertFalse(cf.getAppSession());
        assertNull(app.getActivity());
    }

    @Test
    public void deviceAndAppQueries() {
        // The qualifiers give a Canadian French locale and an xlarge screen, from which the test
        // expects country CA and isTablet() true.
        RuntimeEnvironment.setQualifiers("fr-rCA-xlarge");
        // getCurrentTime() is expected in whole seconds: 1,700,000,012,345 ms divided by 1000 and
        // truncated gives 1,700,000,012.
        SystemClock.setCurrentTimeMillis(1_700_000_012_345L);
        // A 30-character model name is expected back cut to 25 characters.
        ShadowBuild.setModel("m".repeat(30));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 1,073,741,824 bytes; getMemorySize() is expected to give 4096, the total
        // in mebibytes (4 × 1024).
        info.totalMem = 4L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        PackageInfo other = new PackageInfo();
        other.packageName = "jp.example.game";
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Installs one other package so isAppInstalled() can be seen to need the whole name: a
        // shorter prefix of it reports false.
        pm.installPackage(other);

        assertEquals("CA", cf.getCountryCode());
        assertEquals(1_700_000_012L, cf.getCurrentTime());
        assertEquals("m".repeat(25), cf.getModelName());
        assertEquals(4096, cf.getMemorySize());
        assertTrue(cf.isTablet());
        assertEquals("com.dorsatro.kitakubu", cf.getPackageName());
        assertEquals("1.0", cf.getPackageVersion());
        assertTrue(cf.isAppInstalled("jp.example.game"));
        assertFalse(cf.isAppInstalled("jp.example"));
        assertFalse(cf.isChinaRelease());
        assertFalse(cf.isTrialRelease());
        // Setting china_build in this package's meta-data flips isChinaRelease() to true, so the
        // flag is read at call time and not kept from the earlier call.
        pm.getInternalMutablePackageInfo("com.dorsatro.kitakubu").applicationInfo.metaData.putBoolean("china_build", true);
        assertTrue(cf.isChinaRelease());
        assertFalse(cf.isGoogleApiAvailable()); // no Play services here
    }

    @Test
    public void advertisingIdSavedThenLookedUp() {
        // A value from an earlier run is saved under ADID so initInstance() can return it before
        // any lookup ends.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ADID", "saved").commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // lookup now, answer posted
        cf.initInstance();
        // This read comes before the posted answer has run, so the saved value is still returned.
        assertEquals("saved", cf.getADID());
        idle(); // failed: no Play services here
        // Once idling delivers the failed lookup, it replaces the saved ID with an empty one.
        assertEquals("", cf.getADID());
    }

    @Test
    public void clipboardAndSavedData() throws Exception {
        cf.copyToClipboard("c1");
        assertEquals("c1", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // Values written to Cocos2dxPrefsFile come back in the JSON under their own keys, with int
        // and string types kept.
        activity.getSharedPreferences("Cocos2dxPrefsFile", 0).edit().putInt("level", 3).putString("name", "kai").commit();
        JSONObject json = new JSONObject(cf.getSavedDataJsonString());
        assertEquals(3, json.getInt("level"));
        assertEquals("kai", json.getString("name"));
    }

    @Test
    public void storagePermission() {
        // Read storage starts denied, and the request it triggers uses code 1001, the code the
        // results below arrive with.
        assertFalse(cf.checkPermissionReadExternal());
        cf.grantPermissionReadExternal();
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        assertTrue(cf.checkPermissionReadExternal());

        cf.setPermissionCallback(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // While rationale may still be shown, a denial only reports false and opens no dialog.
        pm.setShouldShowRequestPermissionRationale(READ, true);
        activity.onRequestPermissionsResult(1001, new String[]{READ}, new int[]{PERMISSION_DENIED});
        idle();
        assertNull(ShadowAlertDialog.getLatestDialog());
        // With rationale off, a denial opens a dialog whose positive button starts this app's
        // details page in system settings; both denials record the same false result.
        pm.setShouldShowRequestPermissionRationale(READ, false);
        activity.onRequestPermissionsResult(1001, new String[]{READ}, new int[]{PERMISSION_DENIED});
        click(BUTTON_POSITIVE);
        assertEquals(List.of("onPermissionUpdated 0 false", "onPermissionUpdated 0 false"), calls);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dorsatro.kitakubu", settings.getDataString());
    }

    @Test
    public void alertAndConsentDialogs() {
        // With every label empty, an Info alert still has a negative button, labelled OK.
        cf.showAlert("Info", "T", "M", "", "", "");
        assertEquals("OK", click(BUTTON_NEGATIVE).getButton(BUTTON_NEGATIVE).getText().toString());
        cf.setCommonCallback(true);
        // A SocialMedia alert's positive button opens the link given as its last argument and
        // reports type SocialMedia with value 1.
        cf.showAlert("SocialMedia", "T", "M", "Later", "Follow", "http://127.0.0.1/p");
        click(BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/p", shadowOf(activity).getNextStartedActivity().getDataString());
        // The consent dialog's negative button reports UserConsent with value 0; both reports
        // arrive through the common callback turned on above.
        cf.showUserConsentDialog("T", "M", "Agree", "Decline");
        click(BUTTON_NEGATIVE);
        assertEquals(List.of("onCommonCallback SocialMedia 1", "onCommonCallback UserConsent 0"), calls);
    }

    @Test
    public void appSessionLock() {
        // With the lock set, pausing and stopping the activity leaves the session true, unlike the
        // teardown in startAndLifecycle.
        cf.setAppSessionLock(true);
        controller.pause().stop();
        assertTrue(cf.getAppSession());
    }

    @Test
    public void levelEventToFacebook() {
        // Debug mode with APP_EVENTS logging makes the SDK write each event to the log, and
        // explicit-only flushing holds events until a flush; the test then finds the level event
        // with fb_level 7 in the captured log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        cf.logAchieveLevelEvent("7");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("fb_mobile_level_achieved") && log.msg.contains("\"fb_level\":\"7\"")));
    }

    @Test
    public void anyThinkSlotsShowAndHideByIndex() {
        // Three slots, indices 1 to 3; only the placement names, y, height and the last flag
        // differ.
        cf.createAnyThinkBanner(1, "banner", 640, 0, 320, 50, 1280, 720, 1080, 1800, false);
        cf.createAnyThinkBanner(2, "express", 640, 100, 320, 100, 1280, 720, 1080, 1800, true);
        cf.createAnyThinkBanner(3, "native", 640, 300, 300, 250, 1280, 720, 1080, 1800, true);
        FrameLayout ads = SmartApplication.getInstance().getAdsLayout();
        // Shown in index order, so the layout's children follow it: 0 the plain banner, 1 a
        // wrapper holding an ATNativeBannerView, 2 the native view.
        for (int i = 1; i <= 3; i++) {
            cf.showAnyThinkBanner(i);
        }
        idle();
        View banner = ads.getChildAt(0);
        // For slot 1 the test expects a 540-pixel-wide view at x 270, leaving (1080 − 540) / 2 =
        // 270 pixels either side of the 1080-wide screen, and y 1758.
        assertEquals(540, banner.getLayoutParams().width);
        assertEquals(270f, banner.getX(), 0.01f);
        assertEquals(1758f, banner.getY(), 0.01f);
        assertTrue(((ViewGroup) ads.getChildAt(1)).getChildAt(0) instanceof ATNativeBannerView);
        assertEquals("Sample ad", ((TextView) ads.getChildAt(2).findViewById(R.id.title)).getText().toString());
        // Hiding slot 3 takes its view out of the layout, so the count falls from 3 to 2, while
        // slot 1 stays visible; hiding acts on one index only.
        cf.hideAnyThinkBanner(3);
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, ads.getChildCount());
    }

    @Test
    public void anyThinkInterstitial() {
        // The load completes while idling, but nothing is recorded because the interstitial
        // callback is still off.
        cf.createAnyThinkInterstitial("inter", true);
        idle();
        assertTrue(calls.isEmpty());
        cf.setInterstitialCallback(true);
        // One show plays through start, reward and close; the trailing ready shows that another ad
        // was loaded afterwards.
        assertTrue(cf.isAnyThinkInterstitialReady("inter"));
        cf.showAnyThinkInterstitial("inter", true);
        idle();
        assertEquals(List.of("onAdsInterstitialStarted", "onAdsInterstitialReward", "onAdsInterstitialClosed", "onAdsInterstitialReady"), calls);
        cf.setAppSession(false);
        assertFalse(cf.getAppSession());
        ATInterstitial.playFails = true; // the next play starts, then fails
        cf.setAppSession(true);
        cf.showAnyThinkInterstitial("inter", true);
        cf.setAppSession(false);
        // Straight after the failing show the ad is no longer ready; idling the main looper
        // handles the failure and brings a loaded ad back.
        assertFalse(cf.getAppSession() || cf.isAnyThinkInterstitialReady("inter"));
        idle();
        assertTrue(cf.isAnyThinkInterstitialReady("inter"));
    }

    @Test
    public void anyThinkFailedLoadWaitsSixtySeconds() {
        // With noFill on, the first load fails; turning it off again lets the later retry succeed.
        ATSDK.noFill = true;
        cf.createAnyThinkInterstitial("inter", false);
        idle();
        ATSDK.noFill = false;
        cf.setInterstitialCallback(true);
        // Showing with nothing loaded reports onAdsInterstitialFailed at once, without idling.
        cf.showAnyThinkInterstitial("inter", false);
        assertEquals(List.of("onAdsInterstitialFailed"), calls);
        // After a failed load, nothing is ready at 59 seconds, and still nothing at 61; one more
        // idle of the main looper then delivers the loaded ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(cf.isAnyThinkInterstitialReady("inter"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(cf.isAnyThinkInterstitialReady("inter"));
        idle();
        assertTrue(cf.isAnyThinkInterstitialReady("inter"));
    }

    @Test
    public void anyThinkRewardedVideo() {
        // Same shape as the interstitial: a load made while the video callback is off records
        // nothing, and one show records start, reward, close, then ready for the next video.
        cf.createAnyThinkVideo("video");
        idle();
        assertTrue(calls.isEmpty());
        cf.setVideoCallback(true);
        assertTrue(cf.isAnyThinkVideoReady());
        cf.showAnyThinkVideo();
        idle();
        assertEquals(List.of("onAdsVideoStarted", "onAdsVideoReward", "onAdsVideoClosed", "onAdsVideoReady"), calls);
    }
}
