// Stand-in for AdColony's reward listener: told the zone of each reward.
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(String zoneId);
}
