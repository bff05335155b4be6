// Stand-in for the AnyThink ad SDK (express banner listener).
package com.anythink.nativead.banner.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeBannerListener {
    void onAdClick(ATAdInfo info);
    void onAdShow(ATAdInfo info);
    void onAutoRefreshFail(String error);
    /** Load failed. */
    void onAdError(String error);
    void onAutoRefresh(ATAdInfo info);
    void onAdLoaded();
    void onAdClose();
}
