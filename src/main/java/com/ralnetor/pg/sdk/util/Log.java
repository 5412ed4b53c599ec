/*
 * Wraps android.util.Log behind one static switch that the whole process shares and that starts
 * false, so d, i and w stay silent until setEnableDebugLog(true) is called.
 */
package com.ralnetor.pg.sdk.util;

/**
 * The SDK's log. d, i and w write only while debug output is on (the order screen turns it on
 * with "isTest"); e always writes.
 */
public class Log {
    private static boolean enableDebugLog;

    public static void setEnableDebugLog(boolean enableDebugLog) {
        Log.enableDebugLog = enableDebugLog;
    }

    public static void d(String tag, String message) {
        if (enableDebugLog) android.util.Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (enableDebugLog) android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (enableDebugLog) android.util.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        // Errors skip the switch.
        android.util.Log.e(tag, message);
    }
}
