/*
 * Replaces SoCailUtils' natives; the login callback records under "OnThirdPartLoginCallback".
 */
package com.minelor.engine.stub;

import com.minelor.engine.utils.socail.SoCailUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine side of SoCailUtils' natives (see Engine).
 */
@Implements(value = SoCailUtils.class, isInAndroidSdk = false)
public class ShadowSoCailUtils {
    @Implementation
    protected static void nativeThirdPartLoginCallback(String json) {
        Engine.record("OnThirdPartLoginCallback", json);
    }

    @Implementation
    protected static void OnWeixinShareScreenshot(boolean success, String message) {
        Engine.record("OnWeixinShareScreenshot", success, message);
    }
}
