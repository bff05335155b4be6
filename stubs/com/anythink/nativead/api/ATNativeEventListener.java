// Stand-in for the AnyThink ad SDK (native ad event listener).
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeEventListener {
    void onAdVideoProgress(ATNativeAdView view, int progress);
    void onAdVideoStart(ATNativeAdView view);
    void onAdClicked(ATNativeAdView view, ATAdInfo info);
    void onAdVideoEnd(ATNativeAdView view);
    void onAdImpressed(ATNativeAdView view, ATAdInfo info);
}
