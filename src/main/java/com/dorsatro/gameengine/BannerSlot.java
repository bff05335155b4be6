package com.dorsatro.gameengine;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;

import com.dorsatro.kitakubu.SmartApplication;

import java.util.List;

/**
 * A banner slot of the ad network managers, sized and placed from AdManager.addAdSlot()'s 8
 * floats by BannerHolder's rule, in SmartApplication's ads layout. A subclass makes the network's
 * view and loads it. The view is built on the UI thread; until then show() does nothing, and with
 * no activity it is never built. The static helpers take a manager's list, null until its init().
 */
abstract class BannerSlot<V extends View> {

    protected V view;

    private int index;
    private float x, y;
    private boolean shown;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout container;

    /**
     * Scaled by height when screenHeight / ratio is under 1.5, else by width; x and y place the
     * slot's centre, y measured up from the bottom edge. See AdManager's BannerHolder.buildView().
     */
    BannerSlot(int index, float xPosition, float yOffset, float widthDp, float heightDp, float baseWidth, float baseHeight, float ratio, float screenHeight) {

        Context context = SmartApplication.getInstance();
        float widthPoints = DisplayUtils.dpToPx(context, (int) widthDp);
        float heightPoints = DisplayUtils.dpToPx(context, (int) heightDp);
        float bannerScale;

        if ((screenHeight / ratio) < 1.5f) {
            // scale by height
            bannerScale = (screenHeight * ((2 * heightDp) / baseHeight)) / heightPoints;
        }
        else {
            // scale by width
            bannerScale = (ratio * ((2 * widthDp) / baseWidth)) / widthPoints;
        }

        int width = (int) (widthPoints * bannerScale);
        int height = (int) (heightPoints * bannerScale);

        layoutParams = new FrameLayout.LayoutParams(width, height);
        this.index = index;
        x = ((xPosition / baseWidth) * ratio) - width / 2.0f;
        y = screenHeight - (height / 2.0f) - (yOffset / baseHeight * screenHeight);
        shown = false;
    }

    /**
     * The view with its listener set. Runs on the UI thread, as does load().
     */
    protected abstract V createView(Activity activity);

    protected abstract void load();

    /**
     * Posts the making of the view and its first load.
     */
    BannerSlot<V> build() {

        AdUi.run(activity -> {

            container = new FrameLayout(SmartApplication.getInstance());
            container.setVisibility(View.INVISIBLE);
            container.setX(x);
            container.setY(y);

            view = createView(activity);
            container.addView(view, layoutParams);

            load();
        });

        return this;
    }

    /**
     * For a failed load: one reload after 60 s. A further failure starts another timer.
     */
    protected void reloadLater() {

        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                AdUi.run(activity -> load());
            }
        }.start();
    }

    /**
     * Shows or hides the first slot with this index; only a change posts UI work. A hidden
     * container stays in the ads layout, invisible, as AdManager's do.
     */
    static void show(List<? extends BannerSlot<?>> slots, int index, boolean show) {

        if (slots == null) {
            return;
        }

        for (BannerSlot<?> slot : slots) {

            if (slot.index == index) {

                if ((slot.container != null) && (slot.shown != show)) {

                    slot.shown = show;

                    AdUi.run(activity -> {

                        FrameLayout layout = SmartApplication.getInstance().getAdsLayout();

                        if (show && (layout != null) && (slot.container.getParent() == null)) {
                            layout.addView(slot.container, slot.layoutParams);
                        }

                        slot.container.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                    });
                }

                return;
            }
        }
    }

    /**
     * Hands each made view to an SDK lifecycle call.
     */
    static <V extends View> void each(List<? extends BannerSlot<V>> slots, AdUi.Call<V> action) {

        if (slots != null) {

            for (BannerSlot<V> slot : slots) {

                if (slot.view != null) {
                    action.run(slot.view);
                }
            }
        }
    }
}
