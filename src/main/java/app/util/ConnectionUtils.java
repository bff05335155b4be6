package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * String and network helpers shared by the event sender and the native ad view. The connectivity
 * service is kept after the first look-up until clearCache().
 */
public final class ConnectionUtils {

    private static Context cachedContext;
    private static ConnectivityManager connectivityManager;

    private ConnectionUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** URL-encodes value as UTF-8; null becomes "". */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e); // every platform has UTF-8
        }
    }

    public static String decode(String value) {
        try {
            return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized boolean isNetworkAvailable(Context context) {
        Context app = context.getApplicationContext();
        if (connectivityManager == null || cachedContext != app) {
            cachedContext = app;
            connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Drops the kept connectivity service and the context it came from. */
    public static synchronized void clearCache() {
        cachedContext = null;
        connectivityManager = null;
    }
}
