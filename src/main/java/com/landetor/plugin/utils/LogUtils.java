/*
 * Wraps android.util.Log. Error output always goes to Log.e, while d is gated by loggingEnabled.
 * init reads the boolean manifest meta-data "GOWLoggingEnabled". Before init runs, debug logging
 * is on. After init, missing metadata, a missing key or a failed package lookup turns it off.
 */
package com.landetor.plugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LogUtils {

    private static boolean loggingEnabled = true;

    public static void init(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            loggingEnabled = ai.metaData != null && ai.metaData.getBoolean("GOWLoggingEnabled", false);
        } catch (PackageManager.NameNotFoundException e) {
            e("LogUtils", e);
            loggingEnabled = false;
        }
    }

    public static void e(String tag, Throwable e) {
        // The throwable is also passed to Log.e so its stack trace is printed.
        Log.e(tag, e.getClass() + ": " + e.getMessage(), e);
    }

    public static void e(String tag, String message, Throwable e) {
        // The "\r\n" separator puts the exception details on a line after the caller's message.
        Log.e(tag, message + ":\r\n" + e.getClass() + ": " + e.getMessage(), e);
    }

    public static void e(String tag, String e) {
        Log.e(tag, e);
    }

    public static void d(String tag, String message) {
        if (loggingEnabled) {
            Log.d(tag, message);
        }
    }

}
