/*
 * Gives the game engine one lazily created singleton to call into. Most methods pass straight on
 * to other manager singletons for ads, notifications, expansion files, network checks, sharing and
 * user consent. Others read device and build facts, or show alert dialogs on the UI thread through
 * the current activity. Results go back to the engine through static native callbacks, and boolean
 * flags set by the caller decide whether some of those callbacks fire. initInstance should run
 * once early: it starts the managers, loads the cached advertising ID and starts a background
 * lookup that replaces it later.
 */
package com.dorsatro.gameengine;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorsatro.kitakubu.R;
import com.dorsatro.kitakubu.SmartApplication;
import com.dorsatro.kitakubu.GameShareManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class CommonFunction {

    private static final String TAG = CommonFunction.class.getSimpleName();
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * results carrying any other code are ignored there.
     */
    private final int REQUEST_READ_EXTERNAL_STORAGE = 1001;
    /**
     * Created on the first getInstance call and never replaced; AdvertisingIdTask writes the
     * looked-up ID back through this field.
     */
    private static CommonFunction _instance;
    /**
     * Guards initInstance so that manager setup and the advertising ID lookup run at most once per
     * process; it is set only after every step has been started.
     */
    private boolean _inited = false;
    /**
     * Preference key for the last known advertising ID in the default shared preferences;
     * initInstance reads it and AdvertisingIdTask writes it.
     */
    private final String KEY_ADID = "ADID";
    /**
     * While true, setAppSession ignores every change, so onStop cannot clear _appSession.
     */
    private boolean _appSessionLock = false;
    /**
     * Starts true. onStop clears it through setAppSession unless the lock is set, and
     * getAppSession reports it.
     */
    private boolean _appSession = true;
    /**
     * When true, a storage permission result is also sent to native onPermissionUpdated. When
     * false, the result only decides whether the settings dialog is shown.
     */
    private boolean _permissionCallback = false;
    /**
     * When true, the alert and user consent dialogs report button presses through
     * onCommonCallback; when false, those presses send nothing.
     */
    private boolean _commonCallback = false;
    /**
     * This flag and the next three are only stored and returned by their accessors in this class.
     */
    private boolean _downloadCallback = false;
    private boolean _networkCallback = false;
    private boolean _interstitialCallback = false;
    private boolean _videoCallback = false;
    /**
     * Empty until initInstance loads the cached value; later replaced by the background lookup,
     * whose result is empty when the query fails or ad tracking is limited.
     */
    private String _adid = "";

    /**
     * Private, so the only instance comes from getInstance.
     */
    private CommonFunction() {
    }

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized CommonFunction getInstance() {
        if (_instance == null) {
            _instance = new CommonFunction();
        }
        return _instance;
    }

    /**
     * Posts to the UI thread because dialogs must be built there, and does nothing when there is
     * no current activity. Its one button opens this app's page in system settings, where the user
     * can still grant a permission after the system has stopped showing the prompt.
     */
    private void showNoPremissionDialog(@StringRes int id) {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.not_permission);
                builder.setMessage(id);
                builder.setPositiveButton(R.string.title_setting, (dialogInterface, i) -> {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package scheme with this app's package name tells the settings screen
                    // which app's details to show.
                    Uri setting_uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(setting_uri);
                    activity.startActivity(intent);
                });
                builder.create().show();
            });
        }
    }

    public boolean checkNotificationPermission() {
        return NotificationHelper.getInstance().hasPermission();
    }

    /**
     * Checked against the application context, so it gives an answer even when no activity is
     * current.
     */
    public boolean checkPermissionReadExternal() {
        return ContextCompat.checkSelfPermission(SmartApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void copyToClipboard(String value) {
        // The application's clipboard service, so no current activity is needed.
        ClipboardManager clipboard = (ClipboardManager) SmartApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "Copied" is the clip's description, not its content; value itself is stored as
        // plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied", value));
    }

    public boolean getAppSession() {
        return _appSession;
    }

    public boolean getCommonCallback() {
        return _commonCallback;
    }

    /**
     * Returns the region of the default locale, so it follows the language setting rather than
     * where the device is, and it can be empty when the locale names no country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public long getCurrentTime() {
        // Whole seconds since the Unix epoch; integer division drops the milliseconds, e.g.
        // 12345678999 ms gives 12345678.
        return System.currentTimeMillis() / 1000L;
    }

    public String getADID() {
        return _adid;
    }

    public boolean getDownloadCallback() {
        return _downloadCallback;
    }

    public boolean getInterstitialCallback() {
        return _interstitialCallback;
    }

    /**
     * Total device RAM in mebibytes: totalMem in bytes divided by 1048576 (2^20), e.g. 4294967296
     * bytes gives 4096. Returns 0 when the activity service cannot be obtained.
     */
    public int getMemorySize() {
        ActivityManager activityManager = (ActivityManager) SmartApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        int result = 0;
        if (activityManager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            result = (int) (info.totalMem / 1048576L);
        }
        return result;
    }

    /**
     * Limits the model name to 25 characters: a 30-character model keeps its first 25, and a
     * shorter one is returned whole. At exactly 25 characters the substring equals the whole
     * string, so the >= check changes nothing there.
     */
    public String getModelName() {
        String model = "";
        if (Build.MODEL.length() >= 25) {
            model = Build.MODEL.substring(0, 25);
        } else {
            model = Build.MODEL;
        }
        return model;
    }

    public boolean getNetworkCallback() {
        return _networkCallback;
    }

    public List<Pair<String, String>> getNotificationList() {
        return NotificationHelper.getInstance().getList();
    }

    public String getOSVersion() {
        // String.valueOf turns a null release string into the text "null" rather than returning
        // null.
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public String getPackageName() {
        return Cocos2dxHelper.getCocos2dxPackageName();
    }

    public String getPackageVersion() {
        return Cocos2dxHelper.getVersion();
    }

    public boolean getPermissionCallback() {
        return _permissionCallback;
    }

    /**
     * Puts every entry of the engine's Cocos2dxPrefsFile preferences into one JSON object, keyed
     * by preference name, and returns it as a string. It opens the preferences through the current
     * activity, so an activity must be present when it is called.
     */
    public String getSavedDataJsonString() {
        SharedPreferences prefs = SmartApplication.getInstance().getActivity().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        Map<String, ?> keys = prefs.getAll();
        JSONObject json = new JSONObject(keys);
        return json.toString();
    }

    public String getScheduledNotifications() {
        return NotificationHelper.getInstance().getScheduled();
    }

    public boolean getVideoCallback() {
        return _videoCallback;
    }

    /**
     * Asks the system for read access to storage. The answer comes back later through
     * onRequestPermissionsResult with REQUEST_READ_EXTERNAL_STORAGE. With no current activity no
     * request is made, so no result follows.
     */
    public void grantPermissionReadExternal() {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * synchronized together with _inited, so concurrent calls set things up only once. The cached
     * ID is loaded before the background task starts, so getADID has a value at once; the task's
     * result replaces it later on the main thread.
     */
    public synchronized void initInstance() {
        if (!_inited) {
            ExpansionFileManager.getInstance().initialize();

            //Notification
            NotificationHelper.getInstance().init();

            //Retrieve ADID
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmartApplication.getInstance());
            _adid = prefs.getString(KEY_ADID, "");
            // The advertising ID query blocks and must not run on the main thread, so it runs in
            // an AsyncTask's background method.
            new AdvertisingIdTask().execute();

            _inited = true;
        }
    }

    public void initNetworkTools() {
        NetworkChecker.getInstance().init();
    }

    /**
     * Scans the whole list of installed packages for an exact match on package name; a null or
     * unknown name gives false.
     */
    public boolean isAppInstalled(String packageName) {

        PackageManager pm = SmartApplication.getInstance().getPackageManager();

        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        boolean isAppInstalled = false;

        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) {
                isAppInstalled = true;
                break;
            }
        }
        return isAppInstalled;
    }

    /**
     * Reads the boolean china_build entry from the app's manifest meta-data, and gives false when
     * that key is absent. If the package lookup throws, the trace is printed and false is
     * returned.
     */
    public boolean isChinaRelease() {
        boolean result = false;
        try {
            Context context = SmartApplication.getInstance();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getBoolean("china_build", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True only when Play Services reports SUCCESS; any other status, such as missing, disabled or
     * needing an update, gives false.
     */
    public boolean isGoogleApiAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SmartApplication.getInstance()) == ConnectionResult.SUCCESS;
    }

    public boolean isNotificationScheduled(String id) {
        return NotificationHelper.getInstance().isScheduled(id);
    }

    public boolean isTablet() {
        // Masks screenLayout down to its size bits and compares the ordered size constants, so
        // large and xlarge count as tablets while small and normal do not.
        return (SmartApplication.getInstance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Works the same way as isChinaRelease, reading the trial_build meta-data entry instead.
     */
    public boolean isTrialRelease() {
        boolean result = false;
        try {
            Context context = SmartApplication.getInstance();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = ai.metaData.getBoolean("trial_build", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to the share manager, which decides which request codes belong
        // to it.
        GameShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Passes activity destruction to these five ad managers in this order.
        AdGenerationManager.getInstance().destroy();
        AdmobManager.getInstance().destroy();
        ImobileManager.getInstance().destroy();
        MintegralManager.getInstance().destroy();
        NendManager.getInstance().destroy();
    }

    /**
     * Passes the pause on to these five ad managers; onResume calls the same five in the same
     * order and then resumes expansion files as well.
     */
    public void onPause() {
        AdGenerationManager.getInstance().pause();
        AdmobManager.getInstance().pause();
        ImobileManager.getInstance().pause();
        IronSourceManager.getInstance().pause();
        MintegralManager.getInstance().pause();
    }

    /**
     * An empty grantResults means the request was interrupted, so nothing happens. For the storage
     * request only the first result counts, and native code hears about it as code 0 only when the
     * permission callback flag is set.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (getPermissionCallback()) {
                        onPermissionUpdated(0, true);
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (getPermissionCallback()) {
                        onPermissionUpdated(0, false);
                    }

                    //Show No Permission Dialog
                    boolean alwaysReject = !ActivityCompat.shouldShowRequestPermissionRationale(SmartApplication.getInstance().getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (alwaysReject) {
                        showNoPremissionDialog(R.string.alert_storage);
                    }
                }
            }
        }
    }

    public void onResume() {
        AdGenerationManager.getInstance().resume();
        AdmobManager.getInstance().resume();
        ImobileManager.getInstance().resume();
        IronSourceManager.getInstance().resume();
        MintegralManager.getInstance().resume();
        // Expansion file work resumes last, after every ad manager.
        ExpansionFileManager.getInstance().resume();
    }

    /**
     * Marks the session as over before stopping expansion file work. While the lock is set this
     * mark is ignored, so _appSession can stay true across a stop.
     */
    public void onStop() {
        setAppSession(false);
        ExpansionFileManager.getInstance().stop();
    }

    public boolean registerNotification() {
        return NotificationHelper.getInstance().register();
    }

    public void scheduleNotification(String key, String message, int hour, int minutes, boolean isRepeat, int interval) {
        NotificationHelper.getInstance().schedule(key, message, hour, minutes, isRepeat, interval);
    }

    /**
     * A locked session ignores every value, true as well as false; e.g. after
     * setAppSessionLock(true), onStop leaves _appSession true.
     */
    public void setAppSession(boolean appSession) {
        if (_appSessionLock) {
            return;
        }
        _appSession = appSession;
    }

    /**
     * Only changes whether later setAppSession calls take effect; the current _appSession value is
     * left as it is.
     */
    public void setAppSessionLock(boolean appSessionLock) {
        _appSessionLock = appSessionLock;
    }

    public void setCommonCallback(boolean commonCallback) {
        _commonCallback = commonCallback;
    }

    public void setDownloadCallback(boolean downloadCallback) {
        _downloadCallback = downloadCallback;
    }

    public void setInterstitialCallback(boolean interstitialCallback) {
        _interstitialCallback = interstitialCallback;
    }

    public void setNetworkCallback(boolean networkCallback) {
        _networkCallback = networkCallback;
    }

    public void setPermissionCallback(boolean permissionCallback) {
        _permissionCallback = permissionCallback;
    }

    public void setVideoCallback(boolean videoCallback) {
        _videoCallback = videoCallback;
    }

    /**
     * Button rules: if both labels are null or empty there is one OK button that only closes the
     * dialog. Otherwise a close button appears for a non-empty negative label, and a button that
     * opens url appears for a non-empty positive label. E.g. negative "" and positive "Go" gives
     * only the Go button.
     */
    public void showAlert(String type, String title, String message, String negative, String positive, String url) {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);

                if (TextUtils.isEmpty(negative) && TextUtils.isEmpty(positive)) {
                    builder.setNegativeButton(R.string.ok, (dialogInterface, i) -> dialogInterface.cancel());
                } else {
                    if (!TextUtils.isEmpty(negative)) {
                        builder.setNegativeButton(negative, (dialogInterface, i) -> dialogInterface.cancel());
                    }
                    if (!TextUtils.isEmpty(positive)) {
                        builder.setPositiveButton(positive, (dialogInterface, i) -> {
                            // The common callback fires only for type "SocialMedia", with value
                            // "1", and before the link is opened. type must not be null when this
                            // button is pressed, since equals is called on it.
                            if (getInstance().getCommonCallback() && type.equals("SocialMedia")) {
                                onCommonCallback(type, "1");
                            }
                            // ACTION_VIEW lets the system pick the app that handles url; if no
                            // installed app can handle it, startActivity throws
                            // ActivityNotFoundException.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        });
                    }
                }
                builder.create().show();
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so back presses and outside taps do nothing and the user
     * must pick a button. When the common callback flag is set, the choice is sent as
     * "UserConsent" with "1" for positive or "0" for negative. Without the flag the dialog closes
     * and nothing is reported.
     */
    public void showUserConsentDialog(String title, String message, String positive, String negative) {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(positive, (dialogInterface, i) -> {
                    if (getInstance().getCommonCallback()) {
                        onCommonCallback("UserConsent", "1");
                    }
                });
                builder.setNegativeButton(negative, (dialogInterface, i) -> {
                    if (getInstance().getCommonCallback()) {
                        onCommonCallback("UserConsent", "0");
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            });
        }
    }

    public void unregisterNotification() {
        NotificationHelper.getInstance().unregister();
    }

    public boolean checkExpansionFiles() {
        return ExpansionFileManager.getInstance().checkFiles();
    }

    public void downloadExpansionFiles() {
        ExpansionFileManager.getInstance().download();
    }

    public void cancelAllNotifications() {
        NotificationHelper.getInstance().cancelAll();
    }

    public void cancelNotification(String id) {
        NotificationHelper.getInstance().cancel(id);
    }

    public void checkNetworkConnection(String packageName) {
        NetworkChecker.getInstance().check(packageName);
    }

    /**
     * Static native entry points back into the engine. In this class only onCommonCallback and
     * onPermissionUpdated are called. Calling any of them before the native library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native void onAdsInterstitialClosed();

    public static native void onAdsInterstitialFailed();

    public static native void onAdsInterstitialReady();

    public static native void onAdsInterstitialReward();

    public static native void onAdsInterstitialStarted();

    public static native void onAdsVideoClosed();

    public static native void onAdsVideoFailed();

    public static native void onAdsVideoReady();

    public static native void onAdsVideoReward();

    public static native void onAdsVideoStarted();

    /**
     * type names the event, e.g. "UserConsent" or "SocialMedia"; in the calls made here, value is
     * "1" or "0".
     */
    public static native void onCommonCallback(String type, String value);

    public static native void onDownloadProgressUpdated(long overallSize, long overallProgress, long step, float progress);

    public static native void onDownloadStateChanged(int state);

    /**
     * code 0 is what onRequestPermissionsResult sends for the storage read permission.
     */
    public static native void onPermissionUpdated(int code, boolean granted);

    public static native void onNetworkConnection(boolean status, String type);


    /* AdGeneration */

    public void initAdGeneration() {
        AdGenerationManager.getInstance().init();
    }

    /**
     * Of the banner creators here, only this one also takes isTablet; the others take the same
     * anchor, position and margin floats without it.
     */
    public void createAdGenerationBanner(int index, String appId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom, boolean isTablet) {
        AdGenerationManager.getInstance().createBanner(index, appId, anchorX, anchorY, positionX, positionY, left, top, right, bottom, isTablet);
    }
    public void hideAdGenerationBanner(int index) {
        AdGenerationManager.getInstance().hideBanner(index);
    }

    public void showAdGenerationBanner(int index) {
        AdGenerationManager.getInstance().showBanner(index);
    }


    /* Admob */

    public void initAdmob() {
        AdmobManager.getInstance().init();
    }

    public void createAdmobBanner(int index, String adUnitId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) {
        AdmobManager.getInstance().createBanner(index, adUnitId, anchorX, anchorY, positionX, positionY, left, top, right, bottom);
    }

    public void hideAdmobBanner(int index) {
        AdmobManager.getInstance().hideBanner(index);
    }

    public void showAdmobBanner(int index) {
        AdmobManager.getInstance().showBanner(index);
    }

    public void createAdmobInterstitial(String adUnitId, boolean landscape) {
        AdmobManager.getInstance().createInterstitial(adUnitId, landscape);
    }

    public void showAdmobInterstitial(String adUnitId, boolean random) {
        AdmobManager.getInstance().showInterstitial(adUnitId, random);
    }

    public boolean isAdmobInterstitialReady(String adUnitId) {
        return AdmobManager.getInstance().isInterstitialReady(adUnitId);
    }

    public void createAdmobVideo(String adUnitId) {
        AdmobManager.getInstance().createVideo(adUnitId);
    }

    public void showAdmobVideo() {
        AdmobManager.getInstance().showVideo();
    }

    public boolean isAdmobVideoReady() {
        return AdmobManager.getInstance().isVideoReady();
    }

    public void createAdmobNative() { }


    /* AnyThink */

    public void initAnyThink(String appId, String appKey) {
        AdManager.getInstance().init(appId, appKey);
    }

    public void createAnyThinkBanner(int index, String placementId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom, boolean isSmart) {
        // index names the slot; hideAnyThinkBanner and showAnyThinkBanner pass the same index to
        // hideAd and showAd.
        AdManager.getInstance().addAdSlot(index, placementId, anchorX, anchorY, positionX, positionY, left, top, right, bottom, isSmart);
    }

    public void hideAnyThinkBanner(int index) {
        AdManager.getInstance().hideAd(index);
    }

    public void showAnyThinkBanner(int index) {
        AdManager.getInstance().showAd(index);
    }

    public void createAnyThinkInterstitial(String placementId, boolean preload) {
        // The create call maps to addInterstitial; preload is passed on unchanged.
        AdManager.getInstance().addInterstitial(placementId, preload);
    }

    public void showAnyThinkInterstitial(String placementId, boolean callback) {
        AdManager.getInstance().showInterstitial(placementId, callback);
    }

    public boolean isAnyThinkInterstitialReady(String placementId) {
        return AdManager.getInstance().isInterstitialReady(placementId);
    }

    public void createAnyThinkVideo(String placementId) {
        // The create call maps to initRewardedVideo, and show and ready then need no placement ID.
        AdManager.getInstance().initRewardedVideo(placementId);
    }

    public void showAnyThinkVideo() {
        AdManager.getInstance().showRewardedVideo();
    }

    public boolean isAnyThinkVideoReady() {
        return AdManager.getInstance().isRewardedVideoReady();
    }


    /* Lorlevik */

    public void initLorlevik() {
        LorlevikManager.getInstance().init();
    }

    public void createLorlevikInterstitial(String groupId, String unitId, boolean landscape) {
        // The group ID is needed only to create; showing and the ready check take just the unit
        // ID.
        LorlevikManager.getInstance().createInterstitial(groupId, unitId, landscape);
    }

    public void showLorlevikInterstitial(String unitId, boolean random) {
        LorlevikManager.getInstance().showInterstitial(unitId, random);
    }

    public boolean isLorlevikInterstitialReady(String unitId) {
        return LorlevikManager.getInstance().isInterstitialReady(unitId);
    }

    public void createLorlevikVideo(String groupId, String unitId) {
        LorlevikManager.getInstance().createVideo(groupId, unitId);
    }

    public void showLorlevikVideo() {
        LorlevikManager.getInstance().showVideo();
    }

    public boolean isLorlevikVideoReady() {
        return LorlevikManager.getInstance().isVideoReady();
    }


    /* i-mobile */

    public void initImobile(String publisherId, String mediaId) {
        ImobileManager.getInstance().init(publisherId, mediaId);
    }

    public void createImobile(String spotId, boolean landscape) {
        // Only interstitials are handled through this manager, so create, show and ready take just
        // a spot ID.
        ImobileManager.getInstance().createInterstitial(spotId, landscape);
    }

    public void showImobile(String spotId, boolean random) {
        ImobileManager.getInstance().showInterstitial(spotId, random);
    }

    public boolean isImobileReady(String spotId) {
        return ImobileManager.getInstance().isReady(spotId);
    }


    /* IronSource */

    public void initIronSource(String appKey) {
        IronSourceManager.getInstance().init(appKey);
    }

    public void createIronSourceBanner(int index, String appId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) {
        IronSourceManager.getInstance().createBanner(index, appId, anchorX, anchorY, positionX, positionY, left, top, right, bottom);
    }

    public void hideIronSourceBanner(int index) {
        IronSourceManager.getInstance().hideBanner(index);
    }

    public void showIronSourceBanner(int index) {
        IronSourceManager.getInstance().showBanner(index);
    }

    public void createIronSourceInterstitial() {
        // Interstitials and videos are created with no ID; a placement ID is given only when
        // showing.
        IronSourceManager.getInstance().createInterstitial();
    }

    public void showIronSourceInterstitial(String placementId, boolean random) {
        IronSourceManager.getInstance().showInterstitial(placementId, random);
    }

    public boolean isIronSourceInterstitialReady() {
        return IronSourceManager.getInstance().isInterstitialReady();
    }

    public void createIronSourceVideo() {
        IronSourceManager.getInstance().createVideo();
    }

    public void showIronSourceVideo(String placementId) {
        IronSourceManager.getInstance().showVideo(placementId);
    }

    public boolean isIronSourceVideoReady() {
        return IronSourceManager.getInstance().isVideoReady();
    }


    /* Mintegral */

    public void initMintegral(String appId, String appKey) {
        MintegralManager.getInstance().init(appId, appKey);
    }

    public void createMintegralBanner(int index, String appId, String unitId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) {
        MintegralManager.getInstance().createBanner(index, appId, unitId, anchorX, anchorY, positionX, positionY, left, top, right, bottom);
    }

    public void hideMintegralBanner(int index) {
        MintegralManager.getInstance().hideBanner(index);
    }

    public void showMintegralBanner(int index) {
        MintegralManager.getInstance().showBanner(index);
    }

    public void createMintegralInterstitial(String appId, String appKey, String unitId, String placementId, boolean landscape) {
        // Interstitial creation takes its own app ID and key as well as those given to
        // initMintegral.
        MintegralManager.getInstance().createInterstitial(appId, appKey, unitId, placementId, landscape);
    }

    public void showMintegralInterstitial(boolean random) {
        MintegralManager.getInstance().showInterstitial(random);
    }

    public boolean isMintegralInterstitialReady() {
        return MintegralManager.getInstance().isInterstitialReady();
    }

    public void createMintegralVideo(String appId, String appKey) {
        MintegralManager.getInstance().createVideo(appId, appKey);
    }

    public void showMintegralVideo() {
        MintegralManager.getInstance().showVideo();
    }

    public boolean isMintegralVideoReady() {
        return MintegralManager.getInstance().isVideoReady();
    }


    /* Nend */

    public void initNend() {
        NendManager.getInstance().init();
    }

    /**
     * Spot IDs arrive as strings and must parse as a decimal int. A value that is not numeric or
     * is out of range, such as "abc" or "99999999999", makes the call do nothing.
     */
    public void createNendFullBoard(String apiKey, String spotId, boolean landscape) {
        try {
            int id = Integer.parseInt(spotId);
            NendManager.getInstance().createFullBoard(apiKey, id, landscape);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Same parsing rule as createNendFullBoard: a spot ID that fails to parse shows nothing.
     */
    public void showNendFullBoard(String spotId, boolean random) {
        try {
            int id = Integer.parseInt(spotId);
            NendManager.getInstance().showFullBoard(id, random);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * A spot ID that fails to parse is still queried, as -1, so the answer for bad input is
     * whatever the manager returns for -1.
     */
    public boolean isNendFullBoardReady(String spotId) {
        int id = -1;
        try {
            id = Integer.parseInt(spotId);
        } catch (NumberFormatException e) {
            //Do nothing
        }
        return NendManager.getInstance().isFullBoardReady(id);
    }

    /**
     * The spot ID is parsed as in createNendFullBoard; if parsing fails, nothing is created.
     */
    public void createNendInterstitial(String apiKey, String spotId) {
        try {
            int id = Integer.parseInt(spotId);
            NendManager.getInstance().createInterstitial(apiKey, id);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Takes no spot ID, unlike the full board and video show calls.
     */
    public void showNendInterstitial(boolean random) {
        NendManager.getInstance().showInterstitial(random);
    }


    /**
     * Both IDs must parse before anything is created; e.g. spotId "12" with videoSpotId "x"
     * creates nothing at all.
     */
    public void createNendInterstitialVideo(String apiKey, String spotId, String videoApiKey, String videoSpotId, boolean landscape) {
        try {
            int id = Integer.parseInt(spotId);
            int videoId = Integer.parseInt(videoSpotId);
            NendManager.getInstance().createInterstitialVideo(apiKey, id, videoApiKey, videoId, landscape);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Only the video spot ID is parsed here; if it fails to parse, nothing is shown.
     */
    public void showNendInterstitialVideo(String videoSpotId, boolean random) {
        try {
            int videoId = Integer.parseInt(videoSpotId);
            NendManager.getInstance().showInterstitialVideo(videoId, random);
        } catch (NumberFormatException e) {
            //Do nothing
        }
    }

    /**
     * Like isNendFullBoardReady, a video spot ID that fails to parse is queried as -1.
     */
    public boolean isNendInterstitialVideoReady(String videoSpotId) {
        int videoId = -1;
        try {
            videoId = Integer.parseInt(videoSpotId);
        } catch (NumberFormatException e) {
            //Do nothing
        }
        return NendManager.getInstance().isInterstitialVideoReady(videoId);
    }


    /* UserConsent */

    public void initUserConsent() {
        UserConsentManager.getInstance().init();
    }

    public void setUserConsent(boolean consent) {
        UserConsentManager.getInstance().setConsent(consent);
    }


    /* GameShare */

    public void initGameShare() {
        GameShareManager.getInstance().init();
    }

    public void setGameShareInfo(String packageName, String title, String message, String url) {
        GameShareManager.getInstance().setInfo(packageName, title, message, url);
    }

    public void showGameShare() {
        GameShareManager.getInstance().show();
    }

    public void showGameShareMail(String title, String message, String url) {
        GameShareManager.getInstance().showMail(title, message, url);
    }


    /* AppLovin */

    public void initAppLovin() { }

    public void createAppLovinBanner(int index, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) { }

    public void hideAppLovinBanner(int index) { }

    public void showAppLovinBanner(int index) { }

    public void createAppLovinInterstitial(boolean isAutoLoad) { }

    public void showAppLovinInterstitial(boolean isAutoLoad) { }

    public boolean isAppLovinInterstitialReady() { return false; }

    public void createAppLovinVideo() { }

    public void showAppLovinVideo() { }

    public boolean isAppLovinVideoReady() { return false; }


    /* Adfurikun */

    public void initAdfurikun() { }

    public void createAdfurikunNativeVideo(String placementId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) { }

    public void hideAdfurikunNativeVideo() { }

    public void showAdfurikunNativeVideo() { }

    public void createAdfurikunInterstitial(String placementId, boolean isAutoLoad) { }

    public void showAdfurikunInterstitial(String placementId, boolean isAutoLoad) { }

    public boolean isAdfurikunInterstitialReady(String placementId) { return false; }

    public void createAdfurikunVideo(String placementId) { }

    public void showAdfurikunVideo() { }

    public boolean isAdfurikunVideoReady() { return false; }


    /* Yomob */

    public void initYomob(String appId) { }

    public void createYomobBanner(int index, String placementId, float anchorX, float anchorY, float positionX, float positionY, float left, float top, float right, float bottom) { }

    public void hideYomobBanner(int index) { }

    public void showYomobBanner(int index) { }

    public void createYomobInterstitial(String appId, String placementId, boolean isAutoLoad) { }

    public void showYomobInterstitial(boolean isAutoLoad) { }

    public boolean isYomobInterstitialReady() { return false; }

    public void createYomobVideo(String placementId) { }

    public void showYomobVideo() { }

    public boolean isYomobVideoReady() { return false; }

    public void showYomobTestView() { }


    /* AdMob Test Suite */

    public void showAdMobTestSuite(String adUnitId) { }


    /* Analytics */

    public void onCreate(Bundle savedInstanceState) { }

    public void onStart() { }

    public void onSaveInstanceState(Bundle outState) { }

    public void logIAP(String productName, String productId, String currency, float price, String iapInfo) { }

    /**
     * Logs the standard level-achieved app event with the level string under fb_level. A new
     * logger is built on each call, and nothing is logged without a current activity.
     */
    public void logAchieveLevelEvent(String level) {
        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            AppEventsLogger fb = AppEventsLogger.newLogger(activity);
            Bundle params = new Bundle();
            params.putString("fb_level", level);
            fb.logEvent("fb_mobile_level_achieved", params);
        }
    }

    public void logEvent(String eventName) { }


    /* Loading Indicator */

    public void initLoadingIndicator() { }

    public void showLoadingIndicator(String message) { }

    public void hideLoadingIndicator() { }


    /* Social Share */

    public void showGameShareFacebook() { }

    public void showGameShareTwitter() { }

    public void showGameShareWeibo() { }

    public void showGameShareInstagram() { }

    public void showGameShareLine() { }

    /**
     * Static nested class, so it holds no link to an outer instance and reaches the singleton
     * through _instance.
     */
    static class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            AdvertisingIdClient.Info info = null;
            try {
                // Any exception, such as Play Services being unavailable, is printed and leaves
                // info null, which gives an empty ID.
                info = AdvertisingIdClient.getAdvertisingIdInfo(SmartApplication.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            String result = "";
            // When the user has limited ad tracking the ID is dropped and an empty string is
            // returned, so an ID cached earlier is overwritten with empty.
            if (info != null && !info.isLimitAdTrackingEnabled()) {
                result = info.getId();
            }
            return result;
        }

        /**
         * Runs on the main thread. It stores the result in memory first and then in preferences,
         * so the next initInstance starts from it. apply writes the preference in the background.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonFunction._instance._adid = result;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SmartApplication.getInstance());
            // KEY_ADID is an instance field, so it is read through _instance here.
            prefs.edit().putString(CommonFunction._instance.KEY_ADID, result).apply();
        }
    }

}
