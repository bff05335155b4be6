package com.dorsatro.gameengine;

import android.app.Activity;

import com.dorsatro.kitakubu.SmartApplication;

/**
 * As in AdManager, the ad network managers do SDK work on the UI thread of SmartApplication's
 * activity.
 */
class AdUi {

    /**
     * A call on one value, as java.util.function.Consumer, which Android has only from API 24.
     */
    interface Call<T> {

        void run(T value);
    }

    /**
     * With no activity nothing runs.
     */
    static void run(Call<Activity> task) {

        Activity activity = SmartApplication.getInstance().getActivity();

        if (activity != null) {

            activity.runOnUiThread(() -> {

                task.run(activity);
            });
        }
    }
}
