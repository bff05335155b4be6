// Stand-in for the AnyThink ad SDK (express banner size).
package com.anythink.nativead.banner.api;

public enum ATNativeBannerSize {
    BANNER_SIZE_AUTO
}
