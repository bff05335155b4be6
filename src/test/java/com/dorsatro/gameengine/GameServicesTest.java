/*
 * Checks the services CommonFunction offers besides ads: notifications kept in storage and set as
 * alarms, expansion-file download from a local HTTP server, network reports, stored consent and
 * sharing. Each test builds a resumed AppActivity, empties ShadowCommonFunction's shared calls
 * list and watches AlarmManager through its shadow. Results are read from Robolectric shadows and
 * from the recorded callbacks, and the main looper is idled where the code posts work to it. The
 * download tests run a real transfer and poll the list until the expected state is recorded.
 */
package com.dorsatro.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.dorsatro.kitakubu.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    /**
     * Fetched when the test object is made, before setUp builds the activity; unlike
     * CommonFunctionTest, this class does not clear the instance first.
     */
    private final CommonFunction cf = CommonFunction.getInstance();
    /**
     * An alias of the shared static list, so clearing it in setUp clears what every test reads.
     */
    private final List<String> calls = ShadowCommonFunction.calls;
    private Application app;
    private ActivityController<AppActivity> controller;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        calls.clear();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void notificationsAreScheduledListedKeptAndCancelled() throws Exception {
        // daily repeats every 1 day at 9:30; once fires a single time at 21:00 with interval 0.
        // Both are kept, listed as name and text pairs, and stored as JSON keyed by name.
        cf.scheduleNotification("daily", "Come back", 9, 30, true, 1);
        cf.scheduleNotification("once", "Bonus", 21, 0, false, 0);
        assertTrue(cf.isNotificationScheduled("daily"));
        assertTrue(cf.getNotificationList().contains(new Pair<>("once", "Bonus")));
        assertEquals(1, new JSONObject(cf.getScheduledNotifications()).getJSONObject("daily").getInt("interval"));
        // The first alarm belongs to daily, scheduled first. Its trigger falls at 9:30 local time,
        // later than now and at most 25 hours ahead, since a time already past today moves to the
        // next day.
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= System.currentTimeMillis() + 25 * 3600000L);
        // Alarms are lost on a reboot; init sets them again from what was kept.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        // After one of the two alarms is dropped, init() brings the count back to 2, not 3, so
        // setting alarms again from storage does not double the one still set.
        NotificationHelper.getInstance().init();
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Cancelling by name removes both the kept entry and its alarm; cancelling all leaves an
        // empty JSON object and no alarms.
        cf.cancelNotification("daily");
        assertFalse(cf.isNotificationScheduled("daily"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        cf.cancelAllNotifications();
        assertEquals("{}", cf.getScheduledNotifications());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmShowsTheNotificationWhileRegisteredAndPermitted() {
        // Notification permission starts missing, so registerNotification() returns false and
        // requests POST_NOTIFICATIONS; after the grant it returns true.
        assertFalse(cf.checkNotificationPermission());
        assertFalse(cf.registerNotification());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(cf.registerNotification());
        cf.scheduleNotification("once", "Bonus", 8, 0, false, 0);
        cf.scheduleNotification("weekly", "Week", 8, 0, true, 7);
        // Both alarms are set for 8:00, so the next trigger time is that of either.
        long first = alarms.peekNextScheduledAlarm().triggerAtTime;
        // Firing shows both texts while registered. The one-time entry is then dropped, and the
        // weekly one is set again 7 calendar days after its first trigger, which Calendar.add
        // keeps at 8:00 across a daylight-saving change.
        fireAll();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        assertTrue(texts.contains("Bonus") && texts.contains("Week"));
        assertFalse(cf.isNotificationScheduled("once"));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(first);
        next.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(next.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
        // After shown notifications are cleared and the app unregisters, firing the remaining
        // alarms shows nothing.
        manager.cancelAll();
        cf.unregisterNotification();
        fireAll();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    private void fireAll() {
        // Copied first so that alarms set again while firing don't change the list being looped
        // over; the idle then runs what the receiver posts.
        for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            alarms.fireAlarm(alarm);
        }
        idleMainLooper();
    }

    @Test
    public void expansionFileIsDownloadedWithProgressAndState() throws Exception {
        // Adds an external files directory so the download has somewhere to be written; the
        // failure test runs without it.
        ShadowEnvironment.addExternalDir("files");
        download("/files");
        // State 5 is the last one waited for; 3 and 4 come before it. The call just before the
        // final state reports 20000 of 20000 bytes once the regex strips the step and the 100.0
        // percent.
        waitFor("onDownloadStateChanged 5");
        assertTrue(cf.checkExpansionFiles());
        assertTrue(calls.containsAll(List.of("onDownloadStateChanged 3", "onDownloadStateChanged 4")));
        assertEquals("onDownloadProgressUpdated 20000 20000", calls.get(calls.size() - 2).replaceAll(" \\d+ 100.0$", ""));
    }

    @Test
    public void failedDownloadIsReportedAndGivenAgainOnResume() throws Exception {
        // A 404 from the server ends in state 19 with no expansion file.
        download("/missing");
        waitFor("onDownloadStateChanged 19");
        assertFalse(cf.checkExpansionFiles());
        // After a stop and a return to the foreground, the failure state is reported again, and
        // nothing else.
        controller.pause().stop();
        calls.clear();
        controller.restart().start().resume();
        assertEquals(List.of("onDownloadStateChanged 19"), calls);
        // No shared storage, so no obb folder: a file that can't be written fails too.
        download("/files");
        // Cleared after the transfer starts but before the looper is idled; the states still
        // arrive in order 3, 4, 19.
        calls.clear();
        waitFor("onDownloadStateChanged 19");
        assertEquals(List.of("onDownloadStateChanged 3", "onDownloadStateChanged 4", "onDownloadStateChanged 19"), calls);
    }

    private void download(String path) throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the URL. The handler
        // sends the 20000-byte body only for paths under /files/main.; anything else gets a 404
        // with length -1, meaning no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = new byte[20000];
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/main.");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(found ? body : new byte[0]);
            exchange.close();
        });
        server.start();
        // The URL is handed over in the default preferences under expansion_files_url before
        // initInstance(); the file is not present yet at that point.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("expansion_files_url", "http://127.0.0.1:" + server.getAddress().getPort() + path).commit();
        cf.setDownloadCallback(true);
        cf.initInstance();
        assertFalse(cf.checkExpansionFiles());
        cf.downloadExpansionFiles();
    }

    private void waitFor(String call) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about 5 seconds, idling the main looper each round so
        // posted callbacks get recorded. On timeout it returns quietly and leaves the asserts that
        // follow to fail.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            Thread.sleep(10);
            idleMainLooper();
        }
    }

    @Test
    public void networkIsCheckedAndChangesReported() {
        // The callback flag and initNetworkTools() come first, so both the direct check and the
        // lost-network callback reach the list.
        cf.setNetworkCallback(true);
        cf.initNetworkTools();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        // Sets the type name so the reported type reads WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        connectivity.setActiveNetworkInfo(wifi);
        cf.checkNetworkConnection(app.getPackageName());
        // With no active network, each registered callback hears of a loss, which reports false
        // with an empty type, hence the trailing space.
        connectivity.setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onLost(null);
        }
        assertEquals(List.of("onNetworkConnection true WIFI", "onNetworkConnection false "), calls);
    }

    @Test
    public void consentIsKeptAndHandedToTheAdNetworks() {
        // Consent is kept in the default preferences under USER_CONSENT.
        cf.setUserConsent(true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("USER_CONSENT", false));
        Class<?>[] sdks = {com.ironsource.mediationsdk.IronSource.class, com.mbridge.msdk.out.MBridgeSDK.class};
        for (Class<?> sdk : sdks) {
            ReflectionHelpers.setStaticField(sdk, "consent", false); // as after a restart
        }
        // initUserConsent() reads the kept value and sets both SDKs' consent flags from it.
        cf.initUserConsent();
        for (Class<?> sdk : sdks) {
            assertTrue(ReflectionHelpers.<Boolean>getStaticField(sdk, "consent"));
        }
    }

    @Test
    public void shareAndMailStartWithTheInfoGiven() {
        cf.setCommonCallback(true);
        cf.setGameShareInfo("com.example.chat", "Kitakubu", "Play with me", "https://example.com/kitakubu");
        cf.showGameShare();
        idleMainLooper();
        ShadowActivity activity = shadowOf(controller.get());
        // Not installed: the user picks the app.
        Intent send = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text joins the message and the link with one space.
        assertEquals("Play with me https://example.com/kitakubu", send.getStringExtra(Intent.EXTRA_TEXT));
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "Share";
        // Once an activity resolves for the send intent aimed at that package, showGameShare()
        // starts it directly for a result, and RESULT_OK reports GameShare 1.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(send).setPackage("com.example.chat"), chat);
        cf.showGameShare();
        idleMainLooper();
        ShadowActivity.IntentForResult direct = activity.getNextStartedActivityForResult();
        assertEquals("com.example.chat", direct.intent.getPackage());
        activity.receiveResult(direct.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("onCommonCallback GameShare 1"), calls);
        // Mail sharing also goes through a chooser, which wraps a mailto: intent whose body joins
        // text and link with one space.
        cf.showGameShareMail("Hi", "Mail body", "url");
        idleMainLooper();
        Intent mail = activity.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Mail body url", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
