package com.dorsatro.gameengine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.dorsatro.kitakubu.SmartApplication;

/**
 * Tells the native side whether the device is connected and by what ("WIFI", "MOBILE", ...; empty
 * when there is no network): on each check, and whenever a network comes or goes after init.
 */
public class NetworkChecker {

    private static NetworkChecker _instance;
    private ConnectivityManager.NetworkCallback _callback;

    private NetworkChecker() {
    }

    public static synchronized NetworkChecker getInstance() {
        if (_instance == null) {
            _instance = new NetworkChecker();
        }
        return _instance;
    }

    /**
     * Starts listening for networks coming and going; later calls do nothing.
     */
    public synchronized void init() {
        if (_callback == null) {
            _callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    report();
                }

                @Override
                public void onLost(Network network) {
                    report();
                }
            };
            getConnectivityManager().registerNetworkCallback(new NetworkRequest.Builder().build(), _callback);
        }
    }

    /**
     * Reports the device's connection now. The connection is the device's, so packageName does
     * not change it.
     */
    public void check(String packageName) {
        report();
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) SmartApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void report() {
        NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
        boolean status = info != null && info.isConnected();
        String type = (info != null) ? info.getTypeName() : "";
        if (CommonFunction.getInstance().getNetworkCallback()) {
            CommonFunction.onNetworkConnection(status, type);
        }
    }
}
