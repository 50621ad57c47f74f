package com.belmevia.ads.utils;

import android.util.Log;

/** Logging of the ad wrapper under one tag. */
public class SxwlLog {
    private static final String TAG = "SxwlAds";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    // Misuse notes (ad not created or destroyed): kept visible above debug level.
    public static void max(String msg) {
        Log.w(TAG, msg);
    }
}
