// Stand-in for the AdGeneration SDK (banner): a placeholder view; loads fail while paused.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {

    public enum AdFrameSize { SP, TABLET }

    public interface ADGListener {
        void onFailedToReceiveAd();
    }

    private AdFrameSize adFrameSize;
    private ADGListener listener;
    private boolean paused, destroyed;

    public ADG(Context context) { super(context); }
    public void setLocationId(String locationId) { }
    public void setAdFrameSize(AdFrameSize adFrameSize) { this.adFrameSize = adFrameSize; }
    public void setAdListener(ADGListener listener) { this.listener = listener; }
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroyAdView() { destroyed = true; }

    public void start() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paused) {
                listener.onFailedToReceiveAd();
            } else if (!destroyed) {
                // A fill calls no listener here, while the SDK reports it through onReceiveAd.
                setBackgroundColor(Color.LTGRAY);
            }
        });
    }
}
