/*
 * Thin static wrappers that pass the tag, message and throwable unchanged to android.util.Log, so
 * all logging goes through one class.
 */
package com.quanorix.medical.util;

import android.util.Log;

public final class Logcat {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
