/*
 * Replaces GL2JNILib's natives under Robolectric; each one listed here only passes its name and
 * arguments to Engine.record.
 */
package com.minelor.engine.stub;

import com.minelor.engine.utils.gl.GL2JNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's GL2JNILib natives (see Engine); the natives left out do nothing.
 */
@Implements(value = GL2JNILib.class, isInAndroidSdk = false)
public class ShadowGL2JNILib {
    @Implementation
    protected static void init() {
        Engine.record("init");
    }

    @Implementation
    protected static void destroy() {
        Engine.record("destroy");
    }

    @Implementation
    protected static void touchEvent(int action, int id, int x, int y) {
        Engine.record("touchEvent", action, id, x, y);
    }

    @Implementation
    protected static void stateChanged(boolean stateChanged) {
        Engine.record("stateChanged", stateChanged);
    }

    @Implementation
    protected static void accelerometerEvent(float x, float y, float z) {
        Engine.record("accelerometerEvent", x, y, z);
    }

    @Implementation
    protected static void setPaths(String documentPath, String savePath, String apkPath, String logPath) {
        Engine.record("setPaths", documentPath, savePath, apkPath, logPath);
    }
}
