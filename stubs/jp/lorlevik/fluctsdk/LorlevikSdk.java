// Stand-in for the Lorlevik SDK (its start): keeps the app context.
package jp.lorlevik.fluctsdk;

import android.content.Context;

public class LorlevikSdk {

    static Context context;

    public static void initialize(Context appContext) { context = appContext; }
}
