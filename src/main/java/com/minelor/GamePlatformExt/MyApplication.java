package com.minelor.GamePlatformExt;

import android.app.Application;

import com.reyun.tracking.sdk.Tracking;

/**
 * The Application named in the manifest. m_instance is the process-wide context that the engine
 * utilities read resources through.
 */
public class MyApplication extends Application {
    public static MyApplication m_instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }

    /**
     * Starts the ReYun install and event tracking with the app key and channel from the strings.
     */
    public void InitReYunSDK() {
        Tracking.init(this, getString(ResUtil.getStringId(this, "reyun_app_key")),
                getString(ResUtil.getStringId(this, "reyun_channel")));
    }
}
