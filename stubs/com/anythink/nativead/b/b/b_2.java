// Stand-in for the AnyThink ad SDK (express banner listener).
package com.anythink.nativead.b.b;

public interface b_2 {
    void a(a.c.c.b.a_2 info);
    void b(a.c.c.b.a_2 info);
    /** Render failed. */
    void c(String error);
    /** Load failed. */
    void d(String unitId);
    void e(a.c.c.b.a_2 info);
    void onAdLoaded();
    void onAdClose();
}
