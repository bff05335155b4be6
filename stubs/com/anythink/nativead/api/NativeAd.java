// Stand-in for the AnyThink ad SDK (a loaded native ad).
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class NativeAd {

    private final String placementId;
    private CustomNativeAd material;
    private ATNativeEventListener listener;

    NativeAd(String placementId, CustomNativeAd material) {
        this.placementId = placementId;
        this.material = material;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    /** Renders the material into the renderer's view, inside adView. */
    public void renderAdView(ATNativeAdView adView, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View view = renderer.createView(adView.getContext(), 0);
        renderer.renderAdView(view, material);
        adView.removeAllViews();
        adView.addView(view);
    }

    /** Shows the rendered ad: counts an impression. */
    public void prepare(ATNativeAdView adView) {
        if (listener != null) {
            listener.onAdImpressed(adView, new ATAdInfo(placementId));
        }
    }

    /** The SDK's own spelling. */
    public void destory() {
        listener = null;
        material = null;
    }
}
