// Stand-in for the AnyThink ad SDK (native ad material): placeholder views and texts, no images to fetch.
package com.anythink.nativead.unitgroup.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class CustomNativeAd {

    private final Context context;

    public CustomNativeAd(Context context) {
        this.context = context;
    }

    public View getAdMediaView(ViewGroup parent, int width) {
        View media = new View(context);
        media.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
        return media;
    }

    public View getAdIconView() {
        View icon = new View(context);
        icon.setBackgroundColor(Color.rgb(0xFB, 0x8C, 0x00));
        return icon;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getAdChoiceIconUrl() {
        return null;
    }

    /**
     * Always false in this stub, whereas the AnyThink SDK reports express material per loaded ad.
     */
    public boolean isNativeExpress() {
        return false;
    }

    public String getTitle() {
        return "Sample ad";
    }

    public String getDescriptionText() {
        return "A placeholder ad";
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "Sponsored";
    }
}
