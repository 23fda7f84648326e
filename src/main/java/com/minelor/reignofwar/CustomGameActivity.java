package com.minelor.reignofwar;

import android.os.Bundle;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.GameActivity;

/**
 * The game screen that SplashShow opens.
 */
public class CustomGameActivity extends GameActivity {
    /**
     * The app's WeChat id, from the wx_app_id string.
     */
    public static String mWxAppId = null;
    /**
     * Set to 1 by the game when the system's auto-rotation is to be switched back on after a share.
     */
    public static int mRotationFlg = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mWxAppId = getString(ResUtil.getStringId(this, "wx_app_id"));
        super.onCreate(savedInstanceState);
    }
}
