package app.util;

import android.content.Context;

/** Values kept in the app's own SharedPreferences, so they outlive a restart. */
public final class Prefs {

    private Prefs() {
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
