/*
 * Static wrappers over android.util.Log at debug, warn and error level; LogException passes the
 * exception's message, or "null" when it has none, with its stack trace.
 */
package com.minelor.engine.utils.system;

import android.util.Log;

public class DebugUtil {
    public static void LogDebug(String tag, String text) {
        Log.d(tag, text);
    }

    public static void LogWarn(String tag, String text) {
        Log.w(tag, text);
    }

    public static void LogErr(String tag, String text) {
        Log.e(tag, text);
    }

    public static void LogException(String tag, Exception exception) {
        Log.e(tag, String.valueOf(exception.getMessage()), exception);
    }
}
