// Stand-in for the nend SDK (full board): loads fill on the main thread; no network.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdFullBoard {

    public interface FullBoardAdListener {
        void onLoaded();
        void onFailedToLoad();
        void onShowAd();
        void onDismissAd();
    }

    private FullBoardAdListener listener;
    private int orientation;
    private boolean loaded, released;

    public NendAdFullBoard(Context context, int spotId, String apiKey) { }
    public void setAdListener(FullBoardAdListener listener) { this.listener = listener; }
    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void releaseAd() { released = true; }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!released) {
                loaded = true;
                listener.onLoaded();
            }
        });
    }

    public void show(Activity activity) {
        if (loaded) {
            loaded = false;
            listener.onShowAd();
            // Dismisses at once here; the SDK dismisses only when the user closes the board.
            listener.onDismissAd();
        }
    }
}
