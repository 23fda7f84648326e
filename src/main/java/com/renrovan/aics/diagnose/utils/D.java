/*
 * Logs a message at debug level under the aics.diagnose tag.
 */
package com.renrovan.aics.diagnose.utils;

import android.util.Log;

public class D {
    public static void D(String message) {
        Log.d("aics.diagnose", message);
    }
}
