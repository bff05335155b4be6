/*
 * Adapts the AdCorsa network, whose SDK is GlossomAds, to the rewarded video custom-event contract
 * for one zone. load() refuses child-directed requests, then hands the app id, zone id, all zone
 * ids and mManagerListener to the shared manager singleton. The manager reports back through
 * mManagerListener, which moves LOADING to LOADED, records load failures as NOT_DISPLAYABLE, and
 * relays clicks, playback and close events to mListener. show() asks the manager to play this zone
 * once the status is LOADED. A reward recorded in onReward is delivered just before the closed
 * event.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.glossomads.sdk.GlossomAds;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

public class LorlevikRewardedVideoAdCorsa extends LorlevikRewardedVideoCustomEvent {
    private final static String NAME = "AdCorsa";
    @VisibleForTesting
    final static String TAG = LorlevikRewardedVideoAdCorsa.class.getSimpleName();
    /**
     * The value lists every zone id joined by commas; the constructor splits it into mAllZoneIds,
     * so "z1,z2" becomes {"z1","z2"}.
     */
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    /**
     * Logging seam that takes an explicit tag; the public constructor forwards both levels to
     * LorlevikInternalLog.
     */
    interface ILogger {
        void logDebug(String who, String text);
        void logWarn(String who, String text);
    }

    private final String mAppId;
    private final String mZoneId;
    private final String[] mAllZoneIds;
    private final ILogger mLogger;
    /**
     * Latest reward outcome from onReward, read by onClose to decide whether to report a reward.
     */
    private boolean mRewarded;

    /**
     * Production constructor that supplies a LorlevikInternalLog-backed logger. The activity
     * argument is not kept; load() receives its own.
     */
    public LorlevikRewardedVideoAdCorsa(
        Map<String, String> extra,
        Activity activity,
        Boolean isDebug,
        Boolean isTesting,
        LorlevikRewardedVideoCustomEvent.Listener listener,
        @Nullable LorlevikAdRequestTargeting targeting
    ) {
        this(extra, isDebug, isTesting, listener, targeting,
            new ILogger() {
                @Override
                public void logDebug(String who, String text) {
                    LorlevikInternalLog.d(who, text);
                }

                @Override
                public void logWarn(String who, String text) {
                    LorlevikInternalLog.w(who, text);
                }
            }
        );
    }

    /**
     * The extra map must hold app_id, zone_id and all_zone_ids_processed; a missing last key makes
     * the split throw NullPointerException.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAdCorsa(
        Map<String, String> extra,
        Boolean isDebug,
        Boolean isTesting,
        LorlevikRewardedVideoCustomEvent.Listener listener,
        @Nullable LorlevikAdRequestTargeting targeting,
        @NonNull ILogger logger
    ) {
        super(extra, isDebug, isTesting, listener, targeting);

        this.mLogger = logger;

        this.mAdnetworkStatus = AdnetworkStatus.NOT_LOADED;
        this.mAppId = extra.get("app_id");
        this.mZoneId = extra.get("zone_id");
        String allZoneIds = extra.get(KEY_ALL_ZONE_IDS_PROCESSED);
        this.mAllZoneIds = allZoneIds.split(DELIMITER_ALL_ZONE_IDS_PROCESSED);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getSdkVersion() {
        return GlossomAds.getSdkVersion();
    }

    /**
     * The child-directed check runs before the status check. It therefore fails on every call,
     * even on an instance that is already loading or loaded, and it reports a null adnetwork
     * error.
     */
    @Override
    public void load(final Map<String, String> extra, final Activity activity) {
        // AdCorsa cannot be used when child-directed treatment is required.

        if ((null != mTargeting)
            && ChildDirectedConfigs.isChildDirectedTreatmentRequired(mTargeting.getChildDirectedConfigs())) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(this,
                LorlevikErrorCode.NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY,
                null
            );
            return;
        }

        // Only NOT_LOADED starts a request. LOADING, LOADED and NOT_DISPLAYABLE just log a
        // warning, so an instance whose earlier load failed stays unusable.
        if (loadStatus() == AdnetworkStatus.NOT_LOADED) {
            mAdnetworkStatus = AdnetworkStatus.LOADING;
            mgr().load(
                mAppId, mZoneId, mAllZoneIds, activity, mManagerListener
            );
        } else {
            mLogger.logWarn(TAG, "`LorlevikRewardedVideoAdCorsa#load` was already fired. Do nothing.");
        }
    }

    @Override
    public AdnetworkStatus loadStatus() { return this.mAdnetworkStatus; }

    /**
     * Unlike the AdColony adapter, a show() before LOADED also marks the instance NOT_DISPLAYABLE,
     * so a later load() cannot start a request either.
     */
    @Override
    public void show(Activity activity) {
        if (loadStatus() != AdnetworkStatus.LOADED) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this,
                LorlevikErrorCode.VIDEO_PLAY_FAILED,
                AdCorsaErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError
            );
            return;
        }

        // A false return from the manager marks the instance NOT_DISPLAYABLE; otherwise playback
        // events arrive through mManagerListener.
        if (!mgr().show(mZoneId)) {
            this.mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdCorsaErrorExt.CANT_SHOW.adnetworkError
            );
        }
    }

    /**
     * Handed to the manager on load(); only onLoaded and onLoadFailed change mAdnetworkStatus.
     */
    @VisibleForTesting
    final LorlevikRewardedVideoAdCorsaManager.IListener mManagerListener = new LorlevikRewardedVideoAdCorsaManager.IListener() {
        @Override
        public void onLoaded() {
            // Availability notices arriving outside LOADING, for example after LOADED or after a
            // load failure, are ignored, so mListener hears onLoaded at most once.
            if (mAdnetworkStatus == AdnetworkStatus.LOADING) {
                mAdnetworkStatus = AdnetworkStatus.LOADED;
                mListener.onLoaded(LorlevikRewardedVideoAdCorsa.this);
            } else {
                mLogger.logDebug(TAG, "Availability changes notified. But status is NOT loading. Do nothing.");
            }
        }

        @Override
        public void onSkip() {
        }

        @Override
        public void onFinish(boolean watchedToLast) {
            // The closed event is sent from onClose, not here.
        }

        @Override
        public void onPlayFailed(GlossomAds.GlossomAdsError error) {
            // Play failures are reported without changing the status.
            mListener.onFailedToPlay(
                LorlevikRewardedVideoAdCorsa.this,
                LorlevikErrorCode.VIDEO_PLAY_FAILED,
                convertGlossomAdsErrorToString(error)
            );
        }

        @Override
        public void onStart() {
            mListener.onOpened(LorlevikRewardedVideoAdCorsa.this);
            mListener.onStarted(LorlevikRewardedVideoAdCorsa.this);
        }

        @Override
        public void onLoadFailed(GlossomAds.GlossomAdsError error) {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                LorlevikRewardedVideoAdCorsa.this,
                LorlevikErrorCode.LOAD_FAILED,
                convertGlossomAdsErrorToString(error)
            );
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onClick() {
            mListener.onClicked(LorlevikRewardedVideoAdCorsa.this);
        }

        @Override
        public void onReward(boolean succeed) {
            // The reward is granted in onClose, when the network reported it earned.
            mRewarded = succeed;
        }

        @Override
        public void onClose() {
            // A skipped or unfinished video is closed without a reward. The reward precedes the
            // closed event.
            if (mRewarded) {
                mListener.onShouledReward(LorlevikRewardedVideoAdCorsa.this);
            }
            mListener.onClosed(LorlevikRewardedVideoAdCorsa.this);
        }
    };

    @Nullable
    private static String convertGlossomAdsErrorToString(@Nullable GlossomAds.GlossomAdsError error) {
        // Returns the constant's name for the five listed errors; null input or any other value
        // yields null.
        if (error != null) {
            switch (error) {
                case NETWORK_ERROR:
                    return "NETWORK_ERROR";
                case NO_AD:
                    return "NO_AD";
                case NO_READY:
                    return "NO_READY";
                case INVALID_AD_TYPE:
                    return "INVALID_AD_TYPE";
                case VIDEO_PLAYER_ERROR:
                    return "VIDEO_PLAYER_ERROR";
            }
        }
        return null;
    }

    /**
     * Looks up the manager singleton on each call instead of holding it in a field.
     */
    private LorlevikRewardedVideoAdCorsaManager mgr() {
        return LorlevikRewardedVideoAdCorsaManager.getInstance();
    }


}
