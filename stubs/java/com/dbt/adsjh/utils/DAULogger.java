package com.dbt.adsjh.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's logger (the maker's ad SDK is not part of this project): logs when
 * IFTEST, the SDK's test-build switch, is on.
 */
public class DAULogger {
    public static boolean IFTEST = false;

    public static void LogDByDebug(String msg) {
        if (IFTEST) {
            Log.d("DAU", msg);
        }
    }

    /** The SDK's on-screen log of test builds; this stand-in logs to logcat only. */
    public static void setLogView(Context context) {
    }
}
