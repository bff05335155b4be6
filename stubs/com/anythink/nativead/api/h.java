// Stand-in for the AnyThink ad SDK (a loaded native ad).
package com.anythink.nativead.api;

import android.view.View;

public class h {

    private final String placementId;
    private com.anythink.nativead.c.b.a_2 material;
    private f listener;

    h(String placementId, com.anythink.nativead.c.b.a_2 material) {
        this.placementId = placementId;
        this.material = material;
    }

    public void t(f listener) {
        this.listener = listener;
    }

    /** Renders the material into the renderer's view, inside adView. */
    public void r(ATNativeAdView adView, b_2<com.anythink.nativead.c.b.a_2> renderer) {
        View view = renderer.a(adView.getContext(), 0);
        renderer.b(view, material);
        adView.removeAllViews();
        adView.addView(view);
    }

    /** Shows the rendered ad: counts an impression. */
    public void o(ATNativeAdView adView) {
        if (listener != null) {
            listener.e(adView, new a.c.c.b.a_2(placementId));
        }
    }

    public void h() {
        listener = null;
        material = null;
    }
}
