// Stand-in for the Lorlevik SDK (rewarded video): a played video rewards.
package jp.lorlevik.fluctsdk;

import android.app.Activity;

public class LorlevikRewardedVideo extends LorlevikInterstitial {

    public interface Listener extends LorlevikInterstitial.Listener {
        void onShouldReward();
    }

    public LorlevikRewardedVideo(Activity activity, String groupId, String unitId) { super(activity, groupId, unitId); }
    public void setListener(Listener listener) { this.listener = listener; }

    @Override
    void played() { ((Listener) listener).onShouldReward(); }
}
