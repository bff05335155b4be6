// Stand-in for the AnyThink ad SDK (native ad request): a request fills one placeholder ad.
package com.anythink.nativead.api;

import android.content.Context;

import a.c.c.b.j;

public class a_2 {

    private final Context context;
    private final String placementId;
    private final d_2 listener;
    private h loaded;

    public a_2(Context context, String placementId, d_2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void c() {
        j.fill(() -> {
            loaded = new h(placementId, new com.anythink.nativead.c.b.a_2(context));
            listener.f();
        }, listener::g);
    }

    /** The loaded ad, once; null when none is waiting. */
    public h a() {
        h ad = loaded;
        loaded = null;
        return ad;
    }
}
