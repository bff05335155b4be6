// Stand-in for the AnyThink ad SDK (native ad renderer).
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

public interface ATNativeAdRenderer<T> {
    /** The view to render into. */
    View createView(Context context, int networkType);
    /** Fills the view with the ad's material. */
    void renderAdView(View view, T material);
}
