// Stand-in for AdColony's interstitial listener: the events of one request and its ad.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {

    void onRequestFilled(AdColonyInterstitial ad);

    void onRequestNotFilled();

    void onOpened();

    void onClosed();

    void onClicked();

    void onExpiring();
}
