// Stand-in for the AnyThink ad SDK (native ad event listener).
package com.anythink.nativead.api;

public interface f {
    void a(ATNativeAdView view, int progress);
    void b(ATNativeAdView view);
    void c(ATNativeAdView view, a.c.c.b.a_2 info);
    void d(ATNativeAdView view);
    /** Impression. */
    void e(ATNativeAdView view, a.c.c.b.a_2 info);
}
