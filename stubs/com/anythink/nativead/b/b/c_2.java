// Stand-in for the AnyThink ad SDK (express banner size).
package com.anythink.nativead.b.b;

public enum c_2 {
    BANNER_SIZE_AUTO
}
