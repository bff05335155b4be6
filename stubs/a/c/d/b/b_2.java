// Stand-in for the AnyThink ad SDK (interstitial listener).
package a.c.d.b;

import a.c.c.b.l;

public interface b_2 {
    void a(a.c.c.b.a_2 info);
    void b(a.c.c.b.a_2 info);
    /** Loaded. */
    void c();
    /** Play failed. */
    void d(l error);
    /** Closed. */
    void e(a.c.c.b.a_2 info);
    /** Load failed. */
    void f(l error);
    /** Started. */
    void g(a.c.c.b.a_2 info);
    void h(a.c.c.b.a_2 info);
}
