package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyRewardListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.lorlevik.fluctsdk.ChildDirectedConfigs;
import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.LorlevikInternalLog;

/**
 * AdColony shared by every AdColony event. AdColony is configured once for an app id and its zones,
 * and again when either changes. Each zone has one listener, the one added last, and every AdColony
 * callback of a zone goes to it.
 */
public class LorlevikRewardedVideoAdColonyManager {
    private static final String TAG = LorlevikRewardedVideoAdColonyManager.class.getSimpleName();
    private static final LorlevikRewardedVideoAdColonyManager INSTANCE = new LorlevikRewardedVideoAdColonyManager();

    /**
     * The AdColony callbacks of one zone.
     */
    public interface IListener {
        void onClicked();

        void onClosed();

        void onExpiring();

        void onOpened();

        void onRequestFilled(AdColonyInterstitial ad);

        void onRequestNotFilled();

        void onReward();
    }

    private final Map<String, IListener> mListeners = new HashMap<>();
    @Nullable
    private String mAppId;
    @Nullable
    private String[] mZoneIds;

    private final AdColonyRewardListener mRewardListener = new AdColonyRewardListener() {
        @Override
        public void onReward(String zoneId) {
            mListeners.get(zoneId).onReward();
        }
    };

    @NonNull
    public static LorlevikRewardedVideoAdColonyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Configures AdColony unless it was last configured with the same app id and zones. Test mode and
     * the child-directed setting are taken at configuration.
     */
    public void reconfigureIfNeeded(String appId, String[] allZoneIds, Activity activity, boolean debugMode,
                                    boolean testMode, @Nullable LorlevikAdRequestTargeting targeting) {
        if (Objects.equals(appId, mAppId) && Arrays.equals(allZoneIds, mZoneIds)) {
            return;
        }
        mAppId = appId;
        mZoneIds = allZoneIds;
        boolean childDirected = targeting != null
            && ChildDirectedConfigs.isChildDirectedTreatmentRequired(targeting.getChildDirectedConfigs());
        AdColonyAppOptions options = new AdColonyAppOptions()
            .setTestModeEnabled(testMode)
            .setPrivacyFrameworkRequired(AdColonyAppOptions.COPPA, childDirected);
        boolean configured = AdColony.configure(activity, options, appId, allZoneIds);
        if (debugMode) {
            LorlevikInternalLog.d(TAG, "AdColony configured for " + Arrays.toString(allZoneIds) + ": " + configured);
        }
    }

    /**
     * Makes the listener the zone's one and sets the reward listener. False when AdColony refuses it.
     */
    public boolean addListener(String zoneId, IListener listener) {
        mListeners.put(zoneId, listener);
        return AdColony.setRewardListener(mRewardListener);
    }

    /**
     * Requests an interstitial for the zone. False when AdColony refuses the request.
     */
    public boolean load(final String zoneId, AdColonyAdOptions options) {
        return AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                mListeners.get(zoneId).onRequestFilled(ad);
            }

            @Override
            public void onRequestNotFilled() {
                mListeners.get(zoneId).onRequestNotFilled();
            }

            @Override
            public void onOpened() {
                mListeners.get(zoneId).onOpened();
            }

            @Override
            public void onClosed() {
                mListeners.get(zoneId).onClosed();
            }

            @Override
            public void onClicked() {
                mListeners.get(zoneId).onClicked();
            }

            @Override
            public void onExpiring() {
                mListeners.get(zoneId).onExpiring();
            }
        }, options);
    }
}
