/*
 * A broadcast receiver whose onReceive only writes a verbose log line; it reads nothing from the
 * intent.
 */
package com.minelor.engine.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyInstallReceiver extends BroadcastReceiver {
    public MyInstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("myinstall", "received");
    }
}
