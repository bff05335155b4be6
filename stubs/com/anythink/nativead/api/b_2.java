// Stand-in for the AnyThink ad SDK (native ad renderer).
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

public interface b_2<T> {
    /** The view to render into. */
    View a(Context context, int networkType);
    /** Fills the view with the ad's material. */
    void b(View view, T material);
}
