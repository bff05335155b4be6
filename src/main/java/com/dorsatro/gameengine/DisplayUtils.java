package com.dorsatro.gameengine;

import android.content.Context;

public class DisplayUtils {

    /** dp to pixels at the display's density. */
    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
