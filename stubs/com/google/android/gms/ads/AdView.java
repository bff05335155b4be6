// Stand-in for the Google Mobile Ads SDK (banner): a placeholder view; loads fail while paused.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener;
    private boolean paused, destroyed;

    public AdView(Context context) { super(context); }
    /**
     * The unit ID is ignored in this stub, unlike the SDK, which requests ads for that unit.
     */
    public void setAdUnitId(String adUnitId) { }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { destroyed = true; }

    public void loadAd() {
        MobileAds.fill(() -> paused, () -> {
            if (!destroyed) {
                setBackgroundColor(Color.LTGRAY);
                listener.onAdLoaded();
            }
        }, listener::onAdFailedToLoad);
    }
}
