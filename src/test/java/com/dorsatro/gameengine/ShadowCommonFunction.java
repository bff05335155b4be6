// Stand-in for the game's native side (C++, not here) under Robolectric: records each call of CommonFunction's native callbacks.
package com.dorsatro.gameengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static methods in place of CommonFunction's methods with the same
 * signatures, so each callback is recorded as text.
 */
@Implements(CommonFunction.class)
public class ShadowCommonFunction {

    /** Each call as "name" or "name arg arg…", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Every callback goes through here. The list is synchronized so that a record made on another
     * thread does not race a test reading it.
     */
    private static void record(String call) {
        calls.add(call);
    }

    @Implementation
    protected static void onAdsInterstitialClosed() {
        record("onAdsInterstitialClosed");
    }

    @Implementation
    protected static void onAdsInterstitialFailed() {
        record("onAdsInterstitialFailed");
    }

    @Implementation
    protected static void onAdsInterstitialReady() {
        record("onAdsInterstitialReady");
    }

    @Implementation
    protected static void onAdsInterstitialReward() {
        record("onAdsInterstitialReward");
    }

    @Implementation
    protected static void onAdsInterstitialStarted() {
        record("onAdsInterstitialStarted");
    }

    @Implementation
    protected static void onAdsVideoClosed() {
        record("onAdsVideoClosed");
    }

    @Implementation
    protected static void onAdsVideoFailed() {
        record("onAdsVideoFailed");
    }

    @Implementation
    protected static void onAdsVideoReady() {
        record("onAdsVideoReady");
    }

    @Implementation
    protected static void onAdsVideoReward() {
        record("onAdsVideoReward");
    }

    @Implementation
    protected static void onAdsVideoStarted() {
        record("onAdsVideoStarted");
    }

    @Implementation
    protected static void onCommonCallback(String type, String value) {
        // Gives entries such as "onCommonCallback SocialMedia 1", which tests compare whole.
        record("onCommonCallback " + type + " " + value);
    }

    @Implementation
    protected static void onDownloadProgressUpdated(long overallSize, long overallProgress, long step, float progress) {
        // progress is a float, printed for example as 100.0; GameServicesTest strips the last two
        // fields with a regex before comparing.
        record("onDownloadProgressUpdated " + overallSize + " " + overallProgress + " " + step + " " + progress);
    }

    @Implementation
    protected static void onDownloadStateChanged(int state) {
        // The state number is recorded as given; tests wait for particular values such as 5 or 19.
        record("onDownloadStateChanged " + state);
    }

    @Implementation
    protected static void onPermissionUpdated(int code, boolean granted) {
        record("onPermissionUpdated " + code + " " + granted);
    }

    @Implementation
    protected static void onNetworkConnection(boolean status, String type) {
        // Arguments are joined with single spaces, so an empty type leaves a trailing space, as in
        // "onNetworkConnection false ".
        record("onNetworkConnection " + status + " " + type);
    }
}
