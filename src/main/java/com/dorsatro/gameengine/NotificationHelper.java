package com.dorsatro.gameengine;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dorsatro.kitakubu.R;
import com.dorsatro.kitakubu.SmartApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications. Each one is kept under its key in the app's own preferences as
 * {"message", "time" (next time it fires, in seconds since the epoch), "interval" (days between
 * repeats, 0 when it fires once)} and set as an alarm that AlarmReceiver turns into the
 * notification. They are shown only while registered.
 */
public class NotificationHelper {

    private static final String PREFS_NAME = "notifications";
    private static final String KEY_REGISTERED = "NOTIFICATION_REGISTERED";
    private static final String CHANNEL_ID = "notifications";
    private static final int REQUEST_POST_NOTIFICATIONS = 1002;
    private static NotificationHelper _instance;

    private NotificationHelper() {
    }

    public static synchronized NotificationHelper getInstance() {
        if (_instance == null) {
            _instance = new NotificationHelper();
        }
        return _instance;
    }

    private SharedPreferences getPrefs() {
        return SmartApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(SmartApplication.getInstance());
    }

    /**
     * Sets the alarms again for every kept notification (alarms do not survive a reboot). One
     * whose time passed while none was set fires at once.
     */
    public void init() {
        for (String key : getPrefs().getAll().keySet()) {
            setAlarm(key, read(key).optLong("time"));
        }
    }

    public boolean hasPermission() {
        Context context = SmartApplication.getInstance();
        // From Android 13 posting needs the runtime permission, and the user can switch the app's
        // notifications off on any version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Switches notifications on and asks for the permission when it is missing. Returns whether
     * they can be shown now.
     */
    public boolean register() {
        getSettings().edit().putBoolean(KEY_REGISTERED, true).apply();
        boolean permitted = hasPermission();
        Activity activity = SmartApplication.getInstance().getActivity();
        if (!permitted && activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
        }
        return permitted;
    }

    /**
     * Switches notifications off: their alarms stay set, but nothing is shown until register.
     */
    public void unregister() {
        getSettings().edit().putBoolean(KEY_REGISTERED, false).apply();
    }

    /**
     * Fires at the next hour:minutes of local time (tomorrow when that has passed today), then
     * every interval days when isRepeat is set and interval is positive. A notification already
     * kept under key is replaced.
     */
    public void schedule(String key, String message, int hour, int minutes, boolean isRepeat, int interval) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        long time = calendar.getTimeInMillis() / 1000L;
        keep(key, message, time, isRepeat && interval > 0 ? interval : 0);
        setAlarm(key, time);
    }

    private void keep(String key, String message, long time, int interval) {
        try {
            JSONObject json = new JSONObject().put("message", message).put("time", time).put("interval", interval);
            getPrefs().edit().putString(key, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private PendingIntent getAlarmIntent(String key) {
        Context context = SmartApplication.getInstance();
        // One alarm per key: the key is the intent's data, so intents of other keys never match.
        Intent intent = new Intent(context, AlarmReceiver.class).setData(Uri.fromParts("notification", key, null));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setAlarm(String key, long time) {
        AlarmManager alarmManager = (AlarmManager) SmartApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time * 1000L, getAlarmIntent(key));
    }

    public boolean isScheduled(String id) {
        return getPrefs().contains(id);
    }

    /**
     * Key and message of every kept notification.
     */
    public List<Pair<String, String>> getList() {
        List<Pair<String, String>> list = new ArrayList<>();
        for (String key : getPrefs().getAll().keySet()) {
            list.add(new Pair<>(key, read(key).optString("message")));
        }
        return list;
    }

    /**
     * Every kept notification as one JSON object: {key: {"message", "time", "interval"}, ...}.
     */
    public String getScheduled() {
        JSONObject json = new JSONObject();
        for (String key : getPrefs().getAll().keySet()) {
            try {
                json.put(key, read(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    private JSONObject read(String key) {
        try {
            return new JSONObject(getPrefs().getString(key, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void cancel(String id) {
        AlarmManager alarmManager = (AlarmManager) SmartApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(id));
        getPrefs().edit().remove(id).apply();
    }

    public void cancelAll() {
        for (String key : getPrefs().getAll().keySet()) {
            cancel(key);
        }
    }

    /**
     * Shows the notification kept under key (when registered and permitted), then sets its next
     * alarm, or forgets it when it fires only once.
     */
    private void fire(String key) {
        if (!isScheduled(key)) {
            // Cancelled meanwhile.
            return;
        }
        JSONObject json = read(key);
        Context context = SmartApplication.getInstance();
        if (getSettings().getBoolean(KEY_REGISTERED, false) && hasPermission()) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(label).build());
            // Tapping it opens the game.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(label)
                    .setContentText(json.optString("message"))
                    .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true);
            manager.notify(key, 0, builder.build());
        }
        int interval = json.optInt("interval");
        if (interval > 0) {
            // The first time after now in steps of interval days (same time of day) from the time
            // it was due.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(json.optLong("time") * 1000L);
            do {
                calendar.add(Calendar.DAY_OF_MONTH, interval);
            } while (calendar.getTimeInMillis() <= System.currentTimeMillis());
            long time = calendar.getTimeInMillis() / 1000L;
            keep(key, json.optString("message"), time, interval);
            setAlarm(key, time);
        } else {
            getPrefs().edit().remove(key).apply();
        }
    }

    /**
     * The app's own receiver of the notification alarms (registered in the manifest).
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance().fire(intent.getData().getSchemeSpecificPart());
        }
    }
}
