package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A first-in first-out queue of JSON events, written through to the app's own SharedPreferences
 * (a file per name), so the queue outlives a restart.
 */
public final class EventStore {

    private static final String KEY = "queue";

    private final SharedPreferences preferences;
    private final JSONArray queue;

    private EventStore(SharedPreferences preferences) {
        this.preferences = preferences;
        JSONArray saved;
        try {
            saved = new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            saved = new JSONArray();
        }
        this.queue = saved;
    }

    /** The queue kept under this name, with the events stored before. */
    public static EventStore open(String name, Context context) {
        return new EventStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public synchronized void add(JSONObject event) {
        queue.put(event);
        save();
    }

    public synchronized int size() {
        return queue.length();
    }

    /** The oldest event, or null when the queue is empty. */
    public synchronized JSONObject first() {
        return queue.optJSONObject(0);
    }

    /** Removes this event (the object that first() returned). */
    public synchronized void remove(JSONObject event) {
        for (int i = 0; i < queue.length(); i++) {
            if (queue.opt(i) == event) {
                queue.remove(i);
                save();
                return;
            }
        }
    }

    private void save() {
        preferences.edit().putString(KEY, queue.toString()).apply();
    }
}
