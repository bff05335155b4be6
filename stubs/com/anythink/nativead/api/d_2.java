// Stand-in for the AnyThink ad SDK (native request listener).
package com.anythink.nativead.api;

import a.c.c.b.l;

public interface d_2 {
    /** Loaded. */
    void f();
    /** Load failed. */
    void g(l error);
}
