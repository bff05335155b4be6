// Stand-in for the AnyThink ad SDK (banner view): a plain placeholder shown once loaded.
package a.c.a.b;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import a.c.c.b.j;

public class b_2 extends FrameLayout {

    private String placementId;
    private a_2 listener;

    public b_2(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(a_2 listener) {
        this.listener = listener;
    }

    public void l() {
        j.fill(() -> {
            setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            listener.g();
            listener.d(new a.c.c.b.a_2(placementId));
        }, listener::c);
    }
}
