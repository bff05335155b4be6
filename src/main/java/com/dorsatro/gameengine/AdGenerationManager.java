/*
 * Keeps one list of AdGeneration banner slots behind a lazily made singleton. init() makes the
 * list; before it, createBanner() does nothing, and the show, hide and lifecycle calls pass a null
 * list, which BannerSlot's helpers skip. Each slot joins the list at once, while
 * BannerSlot.build() makes, configures and starts its ADG view later on the UI thread. Pause,
 * resume and destroy are posted to the UI thread and reach only slots whose view has been made.
 */
package com.dorsatro.gameengine;

import android.app.Activity;

import com.socdm.d.adgeneration.ADG;

import java.util.ArrayList;
import java.util.List;

/**
 * AdGeneration banners, by AdManager's rules.
 */
public class AdGenerationManager {

    private static AdGenerationManager instance;
    private boolean initialized;
    private List<BannerSlot<ADG>> banners;

    private AdGenerationManager() {
    }

    public static synchronized AdGenerationManager getInstance() {

        if (instance == null) {
            instance = new AdGenerationManager();
        }

        return instance;
    }

    /**
     * The SDK needs no start of its own.
     */
    public synchronized void init() {

        if (initialized) {
            return;
        }

        banners = new ArrayList<>();
        initialized = true;
    }

    /**
     * The 8 floats are those of AdManager.addAdSlot(); locationId is what CommonFunction calls
     * appId. A tablet gets the SDK's tablet frame size.
     */
    public void createBanner(int index, String locationId, float x, float y, float width, float height, float screenWidth, float screenHeight, float screenRatio, float safeScreenHeight, boolean isTablet) {

        if (!initialized) {
            return;
        }

        // build() returns this same slot, so it is listed before its view exists; showBanner() on
        // it changes nothing until the view and its container are made.
        banners.add(new BannerSlot<ADG>(index, x, y, width, height, screenWidth, screenHeight, screenRatio, safeScreenHeight) {

            @Override
            protected ADG createView(Activity activity) {

                ADG adg = new ADG(activity);
                adg.setLocationId(locationId);
                adg.setAdFrameSize(isTablet ? ADG.AdFrameSize.TABLET : ADG.AdFrameSize.SP);
                // Any call of this listener schedules one more start() 60 s later through
                // reloadLater(), and each further call starts another timer.
                adg.setAdListener(() -> reloadLater());

                return adg;
            }

            @Override
            protected void load() {

                // Runs on the UI thread, once at build and again after each reloadLater().
                view.start();
            }
        }.build());
    }

    public void hideBanner(int index) {

        BannerSlot.show(banners, index, false);
    }

    public void showBanner(int index) {

        BannerSlot.show(banners, index, true);
    }

    public void pause() {

        AdUi.run(activity -> BannerSlot.each(banners, ADG::pause));
    }

    public void resume() {

        AdUi.run(activity -> BannerSlot.each(banners, ADG::resume));
    }

    public void destroy() {

        AdUi.run(activity -> BannerSlot.each(banners, ADG::destroyAdView));
    }
}
