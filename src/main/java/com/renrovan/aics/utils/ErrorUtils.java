/*
 * Logs an exception under the aics tag at error level, with its stack trace.
 */
package com.renrovan.aics.utils;

import android.util.Log;

public class ErrorUtils {
    public static void printExceptionInfo(Exception e) {
        Log.e("aics", String.valueOf(e.getMessage()), e);
    }
}
