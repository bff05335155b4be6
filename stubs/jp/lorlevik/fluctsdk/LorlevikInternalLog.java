// Stand-in for the Lorlevik SDK's internal log: writes to android.util.Log.
package jp.lorlevik.fluctsdk;

import android.util.Log;

public class LorlevikInternalLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
