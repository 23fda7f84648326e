/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.renrovan.aics.utils;

public class Utils {
    public static long getRealTimeStamp() {
        return System.currentTimeMillis();
    }
}
