// Stand-in for the AnyThink ad SDK (interstitial listener).
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    /**
     * No stub calls this; the SDK does on a click.
     */
    void onInterstitialAdClicked(ATAdInfo info);
    void onInterstitialAdVideoStart(ATAdInfo info);
    void onInterstitialAdLoaded();
    /** Play failed. */
    void onInterstitialAdVideoError(AdError error);
    void onInterstitialAdClose(ATAdInfo info);
    void onInterstitialAdLoadFail(AdError error);
    /** Started. */
    void onInterstitialAdShow(ATAdInfo info);
    void onInterstitialAdVideoEnd(ATAdInfo info);
}
