// Stand-in for the AnyThink ad SDK (banner listener).
package com.anythink.banner.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

/**
 * Banner events: the two failures carry an AdError, and every other event except loading carries
 * an ATAdInfo.
 */
public interface ATBannerListener {
    void onBannerAutoRefreshFail(AdError error);
    void onBannerClicked(ATAdInfo info);
    void onBannerFailed(AdError error);
    void onBannerShow(ATAdInfo info);
    void onBannerClose(ATAdInfo info);
    void onBannerAutoRefreshed(ATAdInfo info);
    void onBannerLoaded();
}
