/*
 * Under Robolectric, these methods replace ExtHttpConnection's script callbacks: each one only
 * hands its name and arguments to Engine.record and calls no native code.
 */
package com.minelor.engine.stub;

import com.minelor.engine.utils.network.ExtHttpConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine side of ExtHttpConnection's natives (see Engine): the callbacks to the
 * game's scripts.
 */
@Implements(value = ExtHttpConnection.class, isInAndroidSdk = false)
public class ShadowExtHttpConnection {
    @Implementation
    protected void jniCallLuaAuthCallback() {
        Engine.record("jniCallLuaAuthCallback");
    }

    @Implementation
    protected void jniCallLuaProgressCallback(float progressPercent, byte[] bufferData) {
        Engine.record("jniCallLuaProgressCallback", progressPercent, bufferData);
    }

    @Implementation
    protected void jniCallLuaJsonCallback(int statusCode, String json) {
        Engine.record("jniCallLuaJsonCallback", statusCode, json);
    }

    @Implementation
    protected void jniCallLuaTextCallback(int statusCode, String text) {
        Engine.record("jniCallLuaTextCallback", statusCode, text);
    }

    @Implementation
    protected void jniCallLuaBinaryCallback(int statusCode, byte[] contentData) {
        Engine.record("jniCallLuaBinaryCallback", statusCode, contentData);
    }

    @Implementation
    protected void jniCallLuaErrorCallback(int statusCode, String errorMsg) {
        Engine.record("jniCallLuaErrorCallback", statusCode, errorMsg);
    }

    @Implementation
    protected void jniCallLuaDownloadCallback(int statusCode, String localPath) {
        Engine.record("jniCallLuaDownloadCallback", statusCode, localPath);
    }

    @Implementation
    protected void jniLuaLError(String msg) {
        Engine.record("jniLuaLError", msg);
    }
}
