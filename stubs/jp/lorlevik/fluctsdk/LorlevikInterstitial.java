// Stand-in for the Lorlevik SDK (interstitial): loads fill on the main thread; no network.
package jp.lorlevik.fluctsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LorlevikInterstitial {

    public interface Listener {
        void onLoaded();
        void onFailedToLoad(String error);
        void onOpened();
        void onClosed();
    }

    protected Listener listener;
    private int orientation;
    private boolean loaded;

    public LorlevikInterstitial(Activity activity, String groupId, String unitId) { }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void setListener(Listener listener) { this.listener = listener; }
    /**
     * Always succeeds on the next main-loop turn and never calls onFailedToLoad, as a real network
     * load can.
     */
    public void loadAd() { new Handler(Looper.getMainLooper()).post(() -> { loaded = true; listener.onLoaded(); }); }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onOpened();
            played();
            listener.onClosed();
        }
    }

    void played() { }
}
