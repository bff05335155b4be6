// Stand-in for the Mintegral SDK (banner): a placeholder view; loads fail while paused.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {

    public interface BannerAdListener {
        void onLoadFailed(String message);
    }

    private BannerAdListener listener;
    private boolean paused, released;

    public MBBannerView(Context context) { super(context); }
    public void init(String placementId, String unitId) { }
    public void setBannerAdListener(BannerAdListener listener) { this.listener = listener; }
    public void onPause() { paused = true; }
    public void onResume() { paused = false; }
    public void release() { released = true; }

    public void load() {
        MBridgeSDK.post(() -> {
            if (paused) {
                listener.onLoadFailed("paused");
            } else if (!released) {
                // A fill notifies no listener here, while the SDK reports a successful load.
                setBackgroundColor(Color.LTGRAY);
            }
        });
    }
}
