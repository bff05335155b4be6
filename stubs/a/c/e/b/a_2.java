// Stand-in for the AnyThink ad SDK (rewarded video): a show plays started, ended, reward, closed.
package a.c.e.b;

import android.app.Activity;

import a.c.c.b.j;
import a.c.c.b.l;

public class a_2 {

    private final String placementId;
    private b_2 listener;
    private boolean ready;

    public a_2(Activity activity, String placementId) {
        this.placementId = placementId;
    }

    public void g(b_2 listener) {
        this.listener = listener;
    }

    public void e() {
        j.fill(() -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        }, listener::b);
    }

    public void h(Activity activity) {
        a.c.c.b.a_2 info = new a.c.c.b.a_2(placementId);
        if (!ready) {
            listener.g(new l("not ready"), info);
            return;
        }
        ready = false;
        listener.f(info);
        listener.c(info);
        listener.d(info);
        listener.a(info);
    }
}
