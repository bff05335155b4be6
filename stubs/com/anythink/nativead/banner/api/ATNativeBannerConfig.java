// Stand-in for the AnyThink ad SDK (express banner config).
package com.anythink.nativead.banner.api;

public class ATNativeBannerConfig {
    /** The call-to-action button's background colour. */
    public int ctaBgColor;
    public ATNativeBannerSize bannerSize;
}
