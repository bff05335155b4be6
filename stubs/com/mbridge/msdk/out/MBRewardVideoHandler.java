// Stand-in for the Mintegral SDK (rewarded video): a played video is complete.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends MBNewInterstitialHandler {

    public interface RewardVideoListener extends NewInterstitialListener {
        void onVideoComplete();
    }

    public MBRewardVideoHandler(Context context, String placementId, String unitId) { super(context, placementId, unitId); }
    public void setRewardVideoListener(RewardVideoListener listener) { this.listener = listener; }

    @Override
    void played() { ((RewardVideoListener) listener).onVideoComplete(); }
}
