// Stand-in for the AnyThink ad SDK (rewarded video listener).
package com.anythink.rewardvideo.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATRewardVideoListener {
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdClosed(ATAdInfo info);
    void onRewardedVideoAdFailed(AdError error);
    void onRewardedVideoAdPlayEnd(ATAdInfo info);
    void onReward(ATAdInfo info);
    void onRewardedVideoAdPlayClicked(ATAdInfo info);
    void onRewardedVideoAdPlayStart(ATAdInfo info);
    void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo info);
}
