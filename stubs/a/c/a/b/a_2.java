// Stand-in for the AnyThink ad SDK (banner listener).
package a.c.a.b;

import a.c.c.b.l;

public interface a_2 {
    void a(l error);
    void b(a.c.c.b.a_2 info);
    /** Load failed. */
    void c(l error);
    /** Shown. */
    void d(a.c.c.b.a_2 info);
    void e(a.c.c.b.a_2 info);
    void f(a.c.c.b.a_2 info);
    /** Loaded. */
    void g();
}
