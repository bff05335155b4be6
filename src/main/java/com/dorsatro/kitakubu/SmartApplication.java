package com.dorsatro.kitakubu;

import android.app.Activity;
import android.app.Application;
import android.widget.FrameLayout;

import com.facebook.FacebookSdk;

/**
 * The application. It knows the game's activity while that is alive, and the layout over the game
 * view that the ad managers add their views to.
 */
public class SmartApplication extends Application {

    private static SmartApplication instance;
    private Activity activity;
    private FrameLayout adsLayout;

    public static SmartApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
    }

    /** Called by the activity when it is created (with its ads layout) and destroyed (null, null). */
    public void setActivity(Activity activity, FrameLayout adsLayout) {
        this.activity = activity;
        this.adsLayout = adsLayout;
    }

    public Activity getActivity() {
        return activity;
    }

    public FrameLayout getAdsLayout() {
        return adsLayout;
    }
}
