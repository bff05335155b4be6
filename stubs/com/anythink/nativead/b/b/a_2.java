// Stand-in for the AnyThink ad SDK (express banner config).
package com.anythink.nativead.b.b;

public class a_2 {
    /** Size kind. */
    public c_2 h;
    /** Width in pixels, or a LayoutParams constant. */
    public int d;
}
