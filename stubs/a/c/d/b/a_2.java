// Stand-in for the AnyThink ad SDK (interstitial): a show plays started then closed, or fails after the start.
package a.c.d.b;

import android.app.Activity;
import android.content.Context;

import a.c.c.b.j;
import a.c.c.b.l;

public class a_2 {

    /** When true every show starts, then fails; only tests set it. */
    public static boolean playFails = false;

    private final String placementId;
    private b_2 listener;
    private boolean ready;

    public a_2(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void g(b_2 listener) {
        this.listener = listener;
    }

    public void e() {
        j.fill(() -> {
            ready = true;
            listener.c();
        }, listener::f);
    }

    public void h(Activity activity) {
        if (!ready) {
            listener.d(new l("not ready"));
            return;
        }
        ready = false;
        a.c.c.b.a_2 info = new a.c.c.b.a_2(placementId);
        listener.g(info);
        if (playFails) {
            listener.d(new l("play failed"));
            return;
        }
        listener.e(info);
    }
}
