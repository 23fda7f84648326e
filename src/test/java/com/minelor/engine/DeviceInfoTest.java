/*
 * Robolectric tests of DeviceInfo once a CustomGameActivity has started: one checks the screen
 * size, scales, ids, locale, app name, version and folders it gathers and that init keeps the ids,
 * the other feeds sizes to reInitScreenInfo and checks the scales.
 */
package com.minelor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void initReadsScreenIdsAndPathsFromTheGameActivity() {
        Robolectric.buildActivity(CustomGameActivity.class).setup();
        // xxhdpi is 3 px per dp, so 360 by 780 dp is 1080 by 2340 px; 1.6875 is 1080 / 640 and
        // also the smaller scale.
        assertEquals(1080, DeviceInfo.getScreenWidth());
        assertEquals(2340, DeviceInfo.getScreenHeight());
        assertEquals(1.6875f, DeviceInfo.getWidthScale(), 1e-4f);
        assertEquals(2340f / 1264f, DeviceInfo.getHeightScale(), 1e-4f);
        assertEquals(1.6875f, DeviceInfo.getMinScale(), 1e-4f);

        String udid = DeviceInfo.getUdid();
        String deviceId = DeviceInfo.getDeviceID();
        assertTrue(udid.matches("[0-9a-f]{32}"));
        assertFalse(deviceId.isEmpty());
        assertEquals(Locale.getDefault().getLanguage(), DeviceInfo.getLanguage());
        assertEquals("Game app", DeviceInfo.getAppName());
        assertEquals(1, DeviceInfo.getVersionCode());
        for (String path : new String[]{DeviceInfo.getAppPath(), DeviceInfo.getDocPath(), DeviceInfo.getHomePath(), DeviceInfo.getTempPath()}) {
            assertTrue(path, new File(path).isDirectory());
        }

        // Running init again must keep the same udid and device id.
        DeviceInfo.init();
        assertEquals(udid, DeviceInfo.getUdid());
        assertEquals(deviceId, DeviceInfo.getDeviceID());
    }

    @Test
    public void stageFollowsScreenRatio() {
        Robolectric.buildActivity(CustomGameActivity.class).setup();
        // 1536 by 2048 gives 2.0 on both axes, 1536 / 768 and 2048 / 1024.
        DeviceInfo.reInitScreenInfo(1536, 2048);
        assertEquals(2.0f, DeviceInfo.getWidthScale(), 1e-4f);
        assertEquals(2.0f, DeviceInfo.getHeightScale(), 1e-4f);

        DeviceInfo.reInitScreenInfo(1920, 1080);
        // The shorter side is taken as the width, so 1920 by 1080 reads as 1080 wide with scales
        // 1080 / 640 and 1920 / 1136.
        assertEquals(1080, DeviceInfo.getScreenWidth());
        assertEquals(1.6875f, DeviceInfo.getWidthScale(), 1e-4f);
        assertEquals(1920f / 1136f, DeviceInfo.getHeightScale(), 1e-4f);

        DeviceInfo.reInitScreenInfo(640, 960);
        assertEquals(1.0f, DeviceInfo.getWidthScale(), 1e-4f);
        assertEquals(1.0f, DeviceInfo.getHeightScale(), 1e-4f);
    }
}
