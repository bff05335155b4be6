// Stand-in for the AnyThink ad SDK (express banner view): a plain placeholder shown once loaded.
package com.anythink.nativead.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.anythink.core.api.ATSDK;

import java.util.Map;

public class ATNativeBannerView extends FrameLayout {

    private ATNativeBannerListener listener;

    public ATNativeBannerView(Context context) {
        super(context);
    }

    /** The placeholder takes its size from its layout, so the config is not kept. */
    public void setBannerConfig(ATNativeBannerConfig config) {
    }

    public void setUnitId(String unitId) {
    }

    public void setAdListener(ATNativeBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(Map<String, String> customRequest) {
        ATSDK.fill(() -> {
            setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
            listener.onAdLoaded();
        }, error -> listener.onAdError(error.toString()));
    }
}
