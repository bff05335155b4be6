package com.dorsatro.gameengine;

import android.app.Activity;

import com.dorsatro.kitakubu.SmartApplication;

import java.util.function.Consumer;

/**
 * As in AdManager, the ad network managers do SDK work on the UI thread of SmartApplication's
 * activity.
 */
class AdUi {

    /**
     * With no activity nothing runs.
     */
    static void run(Consumer<Activity> task) {

        Activity activity = SmartApplication.getInstance().getActivity();

        if (activity != null) {

            activity.runOnUiThread(() -> {

                task.accept(activity);
            });
        }
    }
}
