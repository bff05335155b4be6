// Stand-in for the Mintegral SDK: loads fill on the main thread; no network.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MBridgeSDK {

    private static String appId;
    private static boolean consent;

    public static void setConsentStatus(Context context, boolean consent) { MBridgeSDK.consent = consent; }
    public static void init(Context context, String appId, String appKey) { MBridgeSDK.appId = appId; }

    static void post(Runnable event) { new Handler(Looper.getMainLooper()).post(event); }
}
