/*
 * Adapts the AdColony SDK to the rewarded video custom-event contract. Each instance serves one
 * zone, tracks its own AdnetworkStatus and forwards SDK events to the mediation listener. load()
 * asks the shared manager from IDependency to reconfigure with the app id and all zone ids,
 * registers mInterstitialListener for this zone, and then requests an ad with options built from
 * the targeting. The manager reports back through mInterstitialListener, which stores the filled
 * interstitial and moves the status to LOADED, or moves it to NOT_DISPLAYABLE on no fill or
 * expiry. show() plays the stored interstitial only after a fill has set both.
 */
package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyUserMetadata;

import java.util.Map;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikRewardedVideoCustomEvent;
import jp.lorlevik.fluctsdk.shared.AdnetworkStatus;

public class LorlevikRewardedVideoAdColony extends LorlevikRewardedVideoCustomEvent {
    private final static String NAME = "AdColony";
    private static final String TAG = LorlevikRewardedVideoAdColony.class.getSimpleName();
    /**
     * Key in the extra map whose value lists every zone id of the app, joined by
     * DELIMITER_ALL_ZONE_IDS_PROCESSED; the constructor splits it into mAllZoneIds.
     */
    private static final String KEY_ALL_ZONE_IDS_PROCESSED = "all_zone_ids_processed";
    private static final String DELIMITER_ALL_ZONE_IDS_PROCESSED = ",";

    /**
     * Seam for the warning log so tests can capture it; the public constructor routes it to
     * LorlevikInternalLog under TAG.
     */
    @VisibleForTesting
    interface ILogger {
        void warn(String text);
    }

    /**
     * Seam around the manager singleton, AdColony object creation and the SDK version, letting
     * tests substitute them through the package-private constructor.
     */
    @VisibleForTesting
    interface IDependency {
        @NonNull LorlevikRewardedVideoAdColonyManager mgr();

        AdColonyAdOptions createEmptyAdOptions();

        AdColonyUserMetadata createEmptyUserMetadata();

        @NonNull
        String getSDKVersion();
    }

    /**
     * Callbacks the manager invokes for this instance's zone, registered in load(). Each one
     * forwards to mListener with this adapter as the source, and the fill, no-fill and expiry
     * callbacks also move mAdnetworkStatus.
     */
    @VisibleForTesting
    final LorlevikRewardedVideoAdColonyManager.IListener mInterstitialListener = new LorlevikRewardedVideoAdColonyManager.IListener() {
        @Override
        public void onClicked() {
            mListener.onClicked(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onClosed() {
            mListener.onClosed(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onExpiring() {
            // Marking the ad NOT_DISPLAYABLE makes a later show() fail with PRELOAD_NOT_COMPLETED
            // instead of playing, and makes a later load() fail at once.
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(
                LorlevikRewardedVideoAdColony.this,
                LorlevikErrorCode.EXPIRED,
                AdColonyErrorExt.EXPIRING.adnetworkError
            );
        }

        @Override
        public void onOpened() {
            // One SDK open event is reported as both opened and started, in that order.
            mListener.onOpened(LorlevikRewardedVideoAdColony.this);
            mListener.onStarted(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // mAd is stored before the status becomes LOADED, since show() requires both.
            LorlevikRewardedVideoAdColony.this.mAd = ad;
            mAdnetworkStatus = AdnetworkStatus.LOADED;
            mListener.onLoaded(LorlevikRewardedVideoAdColony.this);
        }

        @Override
        public void onRequestNotFilled() {
            mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToLoad(
                LorlevikRewardedVideoAdColony.this,
                LorlevikErrorCode.NO_ADS,
                AdColonyErrorExt.NOT_FILLED.adnetworkError
            );
        }

        @Override
        public void onReward() {
            mListener.onShouledReward(LorlevikRewardedVideoAdColony.this);
        }
    };

    private final String mAppId;
    private final String mZoneId;
    private final String[] mAllZoneIds;
    /**
     * Filled interstitial handed over by onRequestFilled; it stays null until a fill, and show()
     * refuses to play while it is null.
     */
    @Nullable
    @VisibleForTesting
    public AdColonyInterstitial mAd = null;

    private final ILogger mLogger;
    private final IDependency deps;

    /**
     * Production constructor: wires the logger to LorlevikInternalLog and the dependencies to the
     * manager singleton, fresh AdColony option objects and the SDK version. The activity argument
     * is not kept; load() receives its own.
     */
    public LorlevikRewardedVideoAdColony(
        Map<String, String> extra,
        Activity activity,
        Boolean isDebug,
        Boolean isTesting,
        LorlevikRewardedVideoCustomEvent.Listener listener,
        @Nullable LorlevikAdRequestTargeting targeting
    ) {
        this(
            extra,
            activity,
            isDebug,
            isTesting,
            listener,
            targeting,
            new ILogger() {
                @Override
                public void warn(String text) {
                    LorlevikInternalLog.w(TAG, text);
                }
            },
            new IDependency() {
                @Override
                @NonNull
                public LorlevikRewardedVideoAdColonyManager mgr() {
                    return LorlevikRewardedVideoAdColonyManager.getInstance();
                }

                @Override
                public AdColonyAdOptions createEmptyAdOptions() {
                    return new AdColonyAdOptions();
                }

                @Override
                public AdColonyUserMetadata createEmptyUserMetadata() {
                    return new AdColonyUserMetadata();
                }

                @NonNull
                @Override
                public String getSDKVersion() {
                    return AdColony.getSDKVersion();
                }
            }
        );
    }

    /**
     * The extra map must hold app_id, zone_id and all_zone_ids_processed. The last is split on a
     * comma, so "z1,z2" yields {"z1","z2"}, and a missing key makes the split throw
     * NullPointerException.
     */
    @VisibleForTesting
    LorlevikRewardedVideoAdColony(
        Map<String, String> extra,
        Activity activity,
        Boolean isDebug,
        Boolean isTesting,
        LorlevikRewardedVideoCustomEvent.Listener listener,
        @Nullable LorlevikAdRequestTargeting targeting,
        @NonNull ILogger logger,
        @NonNull IDependency deps
    ) {
        super(extra, isDebug, isTesting, listener, targeting);
        this.mLogger = logger;
        this.deps = deps;

        // Every instance starts NOT_LOADED, the only status from which load() sends a request.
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
        return deps.getSDKVersion();
    }

    /**
     * Dispatches on status. NOT_DISPLAYABLE fails at once, NOT_LOADED starts a request, and
     * LOADING or LOADED only logs a warning, so a second call never issues a second request.
     */
    @Override
    public void load(final Map<String, String> extra, final Activity activity) {
        // After an earlier failure or expiry the instance is unusable, so the caller gets
        // CONFIGURE_FAILED without any manager call.
        if (this.loadStatus() == AdnetworkStatus.NOT_DISPLAYABLE) {
            mListener.onFailedToLoad(this,
                LorlevikErrorCode.LOAD_FAILED,
                AdColonyErrorExt.CONFIGURE_FAILED.adnetworkError
            );
            return;
        }

        if (this.loadStatus() == AdnetworkStatus.NOT_LOADED) {
            // The status becomes LOADING before any manager call, so a repeated load() made while
            // these calls run falls into the warning branch.
            this.mAdnetworkStatus = AdnetworkStatus.LOADING;
            deps.mgr().reconfigureIfNeeded(mAppId, mAllZoneIds, activity, mDebugMode, mTestMode, mTargeting);

            // If the manager rejects the listener for this zone, the instance becomes
            // NOT_DISPLAYABLE and reports WRONG_CONFIGURATION, and no ad request is sent.
            if (!deps.mgr().addListener(this.mZoneId, mInterstitialListener)) {
                this.mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                mListener.onFailedToLoad(this,
                    LorlevikErrorCode.WRONG_CONFIGURATION,
                    AdColonyErrorExt.REWARD_LISTENER_SET_FAILED.adnetworkError
                );
                return;
            }

            AdColonyAdOptions options = createConfiguredAdOptions(this.mTargeting);
            // A false return also ends in NOT_DISPLAYABLE. On true, the outcome arrives later
            // through mInterstitialListener, and the status stays LOADING until then.
            if (!deps.mgr().load(this.mZoneId, options)) {
                this.mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
                mListener.onFailedToLoad(this,
                        LorlevikErrorCode.WRONG_CONFIGURATION,
                        AdColonyErrorExt.REQUEST_INTERSTITIAL_FAILED.adnetworkError
                );
            }
        } else {
            mLogger.warn("`LorlevikRewardedVideoAdColony#load` was already fired. Do nothing.");
        }
    }

    /**
     * Builds request options from fresh objects supplied by deps. When child-directed treatment is
     * required, only an age is set and gender is never sent. Otherwise age and gender are each set
     * only when known. With null targeting the metadata stays empty.
     */
    @VisibleForTesting
    AdColonyAdOptions createConfiguredAdOptions(@Nullable LorlevikAdRequestTargeting targeting) {
        AdColonyAdOptions options = deps.createEmptyAdOptions();
        AdColonyUserMetadata metadata = deps.createEmptyUserMetadata();
        if (targeting != null) {
            if (ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs())) {
                if (targeting.getAge() != null) {
                    metadata = metadata.setUserAge(targeting.getAge());
                } else {
                    // Age unknown: fall back to the maximum age of the child rating.
                    metadata.setUserAge(ChildDirectedConfigs.GOOGLE_CHILD_RATE.maxAge);
                }
            } else {
                if (targeting.getAge() != null) {
                    metadata = metadata.setUserAge(targeting.getAge());
                }
                String gender = getAdColonyGenderFromLorlevikGender(targeting.getGender());
                if (gender != null) {
                    metadata = metadata.setUserGender(gender);
                }
            }
        }

        // Disable the confirmation and results dialogs.
        return options
            .enableConfirmationDialog(false)
            .enableResultsDialog(false)
            .setUserMetadata(metadata);
    }

    /**
     * Maps MALE to "male" and FEMALE to "female". Null or any other value yields null, which makes
     * the caller skip setting a gender.
     */
    @Nullable
    private static String getAdColonyGenderFromLorlevikGender(@Nullable LorlevikAdRequestTargeting.LorlevikGender gender) {
        if (gender != null) {
            switch (gender) {
                case MALE:
                    return "male";
                case FEMALE:
                    return "female";
            }
        }
        return null;
    }

    @Override
    public AdnetworkStatus loadStatus() { return this.mAdnetworkStatus; }

    /**
     * Plays only when the status is LOADED and an interstitial is held. Otherwise it reports
     * PRELOAD_NOT_COMPLETED and leaves the status unchanged.
     */
    @Override
    public void show(Activity activity) {
        if (this.loadStatus() != AdnetworkStatus.LOADED || this.mAd == null) {
            mListener.onFailedToPlay(this,
                LorlevikErrorCode.VIDEO_PLAY_FAILED,
                AdColonyErrorExt.PRELOAD_NOT_COMPLETED.adnetworkError
            );
            return;
        }

        // A false return from the SDK's show() marks the instance NOT_DISPLAYABLE, so it cannot be
        // shown again.
        if (!this.mAd.show()) {
            this.mAdnetworkStatus = AdnetworkStatus.NOT_DISPLAYABLE;
            mListener.onFailedToPlay(this,
                    LorlevikErrorCode.VIDEO_PLAY_FAILED,
                    AdColonyErrorExt.CANT_SHOW.adnetworkError
            );
        }
    }

    /**
     * Adapter-side error codes, passed to the listener as the adnetwork error string beside the
     * LorlevikErrorCode.
     */
    @VisibleForTesting
    enum AdColonyErrorExt {
        NOT_FILLED("NOT_FILLED"),
        EXPIRING("-2"),
        CONFIGURE_FAILED("CONFIGURE_FAILED"),
        REWARD_LISTENER_SET_FAILED("REWARD_LISTENER_SET_FAILED"),
        REQUEST_INTERSTITIAL_FAILED("REQUEST_INTERSTITIAL_FAILED"),
        PRELOAD_NOT_COMPLETED("PRELOAD_NOT_COMPLETED"),
        CANT_SHOW("CANT_SHOW");

        public final String adnetworkError;

        AdColonyErrorExt(String err) {
            this.adnetworkError = err;
        }
    }


}
