package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ReYun tracking SDK, which no registry serves: init only logs its arguments.
 */
public class Tracking {
    public static void init(Context context, String appKey, String channel) {
        Log.i("ReYunTracking", "init appKey=" + appKey + " channel=" + channel);
    }
}
