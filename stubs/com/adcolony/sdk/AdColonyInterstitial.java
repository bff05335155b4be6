// Stand-in for AdColony's filled interstitial: shows once, expires if not shown within an hour.
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mUsed;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
        AdColony.main().postDelayed(() -> {
            if (!mUsed) {
                mUsed = true;
                mListener.onExpiring();
            }
        }, 60 * 60 * 1000);
    }

    /** Tests click the ad through it. */
    public AdColonyInterstitialListener getListener() {
        return mListener;
    }

    /** Refused once shown or expired; else plays opened, reward, closed on the main thread. */
    public boolean show() {
        if (mUsed) {
            return false;
        }
        mUsed = true;
        AdColony.main().post(() -> {
            mListener.onOpened();
            AdColony.sRewardListener.onReward(mZoneId);
            mListener.onClosed();
        });
        return true;
    }
}
