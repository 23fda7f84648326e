package com.minelor.engine.utils.socail;

import com.minelor.engine.GameActivity;

/**
 * Hands the results of social logins and shares to the engine.
 */
public class SoCailUtils {
    /**
     * The login result JSON reaches the engine on the GL thread.
     */
    public static void OnThirdPartLoginCallback(final String json) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                nativeThirdPartLoginCallback(json);
            }
        };
        if (GameActivity.gameActivity.uGLThread != null) {
            GameActivity.gameActivity.uGLThread.queueEvent(runnable);
        }
        if (GameActivity.gameActivity.mGLView != null) {
            GameActivity.gameActivity.mGLView.queueEvent(runnable);
        }
    }

    private static native void nativeThirdPartLoginCallback(String json);

    /**
     * Called on the GL thread.
     */
    public static native void OnWeixinShareScreenshot(boolean success, String message);
}
