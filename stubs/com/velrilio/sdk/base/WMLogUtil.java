// Stand-in for the ad SDK's logger (WMLogUtil); no registry serves that SDK. Writes to android.util.Log.
package com.velrilio.sdk.base;

import android.util.Log;

public class WMLogUtil {
    public static boolean isEnableLog = true;
    private static final String TAG = "WindMill";

    public static void d(String msg) {
        if (isEnableLog) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (isEnableLog) Log.i(TAG, msg);
    }
}
