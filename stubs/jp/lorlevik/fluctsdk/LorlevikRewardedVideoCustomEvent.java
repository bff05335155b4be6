// Stand-in for the Lorlevik SDK's rewarded-video adapter base: what the SDK gives and calls.
package jp.lorlevik.fluctsdk;

import android.app.Activity;

import java.util.Map;

import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

public abstract class LorlevikRewardedVideoCustomEvent {

    /** The SDK's side: what an adapter reports. */
    public interface Listener {
        void onLoaded(LorlevikRewardedVideoCustomEvent e);

        void onFailedToLoad(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode code, String error);

        void onOpened(LorlevikRewardedVideoCustomEvent e);

        void onStarted(LorlevikRewardedVideoCustomEvent e);

        void onShouledReward(LorlevikRewardedVideoCustomEvent e);

        void onClosed(LorlevikRewardedVideoCustomEvent e);

        void onClicked(LorlevikRewardedVideoCustomEvent e);

        void onFailedToPlay(LorlevikRewardedVideoCustomEvent e, LorlevikErrorCode code, String error);
    }

    protected final Listener mListener;
    protected final LorlevikAdRequestTargeting mTargeting;
    protected final boolean mDebugMode;
    protected final boolean mTestMode;
    protected AdnetworkStatus mAdnetworkStatus;

    protected LorlevikRewardedVideoCustomEvent(
        Map<String, String> extra, Boolean isDebug, Boolean isTesting, Listener listener, LorlevikAdRequestTargeting targeting
    ) {
        mDebugMode = isDebug;
        mTestMode = isTesting;
        mListener = listener;
        mTargeting = targeting;
    }

    public abstract String getName();

    public abstract String getSdkVersion();

    public abstract void load(Map<String, String> extra, Activity activity);

    public abstract AdnetworkStatus loadStatus();

    public abstract void show(Activity activity);
}
