// Stand-in for the AnyThink ad SDK (express banner view): a plain placeholder shown once loaded.
package com.anythink.nativead.b.b;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import a.c.c.b.j;

public class d_2 extends FrameLayout {

    private String unitId;
    private b_2 listener;

    public d_2(Context context) {
        super(context);
    }

    /** The placeholder takes its size from its layout, so the config is not kept. */
    public void setBannerConfig(a_2 config) {
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    public void i(String requestId) {
        j.fill(() -> {
            setBackgroundColor(Color.rgb(0x43, 0xA0, 0x47));
            listener.onAdLoaded();
        }, error -> listener.d(unitId));
    }
}
