package jp.lorlevik.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.glossomads.sdk.GlossomAds;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * AdCorsa shared by every AdCorsa event. AdCorsa is configured once for an app id and its zones,
 * and again when either changes. Each zone has one listener, the one of its last load, and every
 * AdCorsa event of a zone goes to it.
 */
public class LorlevikRewardedVideoAdCorsaManager {
    private static final LorlevikRewardedVideoAdCorsaManager INSTANCE = new LorlevikRewardedVideoAdCorsaManager();

    /**
     * The AdCorsa events of one zone. onLoaded means the zone became available.
     */
    public interface IListener {
        void onLoaded();

        void onSkip();

        void onFinish(boolean watchedToLast);

        void onPlayFailed(GlossomAds.GlossomAdsError error);

        void onStart();

        void onLoadFailed(GlossomAds.GlossomAdsError error);

        void onPause();

        void onResume();

        void onClick();

        void onReward(boolean succeed);

        void onClose();
    }

    private final Map<String, IListener> mListeners = new HashMap<>();
    @Nullable
    private String mAppId;
    @Nullable
    private String[] mZoneIds;

    private final GlossomAds.Listener mAdsListener = new GlossomAds.Listener() {
        @Override
        public void onAvailabilityChange(String zoneId, boolean available) {
            if (available) {
                mListeners.get(zoneId).onLoaded();
            }
        }

        @Override
        public void onLoadFailed(String zoneId, GlossomAds.GlossomAdsError error) {
            mListeners.get(zoneId).onLoadFailed(error);
        }

        @Override
        public void onStart(String zoneId) {
            mListeners.get(zoneId).onStart();
        }

        @Override
        public void onPause(String zoneId) {
            mListeners.get(zoneId).onPause();
        }

        @Override
        public void onResume(String zoneId) {
            mListeners.get(zoneId).onResume();
        }

        @Override
        public void onSkip(String zoneId) {
            mListeners.get(zoneId).onSkip();
        }

        @Override
        public void onClick(String zoneId) {
            mListeners.get(zoneId).onClick();
        }

        @Override
        public void onFinish(String zoneId, boolean watchedToLast) {
            mListeners.get(zoneId).onFinish(watchedToLast);
        }

        @Override
        public void onReward(String zoneId, boolean succeed) {
            mListeners.get(zoneId).onReward(succeed);
        }

        @Override
        public void onClose(String zoneId) {
            mListeners.get(zoneId).onClose();
        }

        @Override
        public void onPlayFailed(String zoneId, GlossomAds.GlossomAdsError error) {
            mListeners.get(zoneId).onPlayFailed(error);
        }
    };

    @NonNull
    public static LorlevikRewardedVideoAdCorsaManager getInstance() {
        return INSTANCE;
    }

    /**
     * Configures AdCorsa if needed, makes the listener the zone's one and loads the zone.
     */
    public void load(String appId, String zoneId, String[] allZoneIds, Activity activity, IListener listener) {
        if (!Objects.equals(appId, mAppId) || !Arrays.equals(allZoneIds, mZoneIds)) {
            mAppId = appId;
            mZoneIds = allZoneIds;
            GlossomAds.configure(activity, appId, allZoneIds, mAdsListener);
        }
        mListeners.put(zoneId, listener);
        GlossomAds.load(zoneId);
    }

    /**
     * Shows the zone's video. False when AdCorsa refuses it.
     */
    public boolean show(String zoneId) {
        return GlossomAds.showRewardVideo(zoneId);
    }
}
