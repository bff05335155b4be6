// Stand-in for the AnyThink ad SDK (rewarded video listener).
package a.c.e.b;

import a.c.c.b.l;

public interface b_2 {
    void onRewardedVideoAdLoaded();
    /** Closed. */
    void a(a.c.c.b.a_2 info);
    /** Load failed. */
    void b(l error);
    /** Play ended. */
    void c(a.c.c.b.a_2 info);
    /** Reward. */
    void d(a.c.c.b.a_2 info);
    void e(a.c.c.b.a_2 info);
    /** Started. */
    void f(a.c.c.b.a_2 info);
    /** Play failed. */
    void g(l error, a.c.c.b.a_2 info);
}
