package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/** The device, app and network values that event URLs carry in their macros. */
public final class DeviceInfo {

    // OpenRTB device types
    private static final int DEVICE_TYPE_PHONE = 4;
    private static final int DEVICE_TYPE_TABLET = 5;

    private static volatile String ifa = "";

    private DeviceInfo() {
    }

    /** The platform's HTTP user agent; where none is set, the same form built from the build. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent == null) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        return agent;
    }

    public static String getOs() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getMaker() {
        return Build.MANUFACTURER;
    }

    public static String getLanguage(Context context) {
        return locale(context).getLanguage();
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry();
    }

    /** OpenRTB device type: 5 (tablet) from a smallest width of 600 dp, else 4 (phone). */
    public static int getDeviceType(Context context) {
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth >= 600 ? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE;
    }

    /** OpenRTB connection type of the active network: 0 none or other, 1 ethernet, 2 wifi, 3 cellular. */
    public static int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            default:
                return 0;
        }
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    /**
     * The advertising id, "" while it is not known. Play services may not be asked on the main
     * thread: there a worker reads it for later calls and this call answers the last id read.
     */
    public static String getIfa(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return readIfa(context);
        }
        Context app = context.getApplicationContext();
        new Thread(() -> readIfa(app), "DeviceInfo").start();
        return ifa;
    }

    private static String readIfa(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            ifa = id == null ? "" : id;
        } catch (Exception e) {
            // Play services missing or failing: no id.
            ifa = "";
        }
        return ifa;
    }

    private static Locale locale(Context context) {
        // Configuration.getLocales() needs API 24; its first locale is this field.
        return context.getResources().getConfiguration().locale;
    }
}
