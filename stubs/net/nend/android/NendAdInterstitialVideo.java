// Stand-in for the nend SDK (interstitial video): a full board that plays a video.
package net.nend.android;

import android.content.Context;

public class NendAdInterstitialVideo extends NendAdFullBoard {

    private int fallbackSpotId;

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) { super(context, spotId, apiKey); }
    public void setFallbackFullboard(int spotId, String apiKey) { fallbackSpotId = spotId; }
}
