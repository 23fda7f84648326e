/*
 * Robolectric tests that start CustomGameActivity and check what reaches the engine through the
 * calls Engine records with their arguments and thread: the paths, init and touch events on the GL
 * thread, an expansion file as the third path, accelerometer readings only while enabled, state
 * changes and destroy, and class-path reads through GL2JNILib.getResource. Engine.clear runs
 * before each test, so call counts start at zero.
 */
package com.minelor.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.minelor.engine.stub.Engine;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The expansion file's name and folder are both built from this package name.
     */
    private static final String PACKAGE = "com.minelor.reignofwar.androidcn";

    @Before
    public void setUp() {
        Engine.clear();
    }

    private static ActivityController<CustomGameActivity> start() {
        return Robolectric.buildActivity(CustomGameActivity.class).setup();
    }

    @Test
    public void startHandsPathsToEngineAndRunsItOnTheGlThread() throws Exception {
        CustomGameActivity game = start().get();
        // Starting sets the static gameActivity and gameHandler, which SoCailUtils, for one,
        // reaches through GameActivity.
        assertTrue(GameActivity.gameActivity == game);
        assertNotNull(GameActivity.gameHandler);

        String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // setPaths gets the files folder, its doc folder, an empty expansion path when no .obb
        // exists, and doc again; doc must also be made on disk.
        List<Object> paths = Engine.calls("setPaths").get(0).args;
        assertEquals(files, paths.get(0));
        assertEquals(files + "/doc", paths.get(1));
        assertEquals("", paths.get(2));
        assertEquals(files + "/doc", paths.get(3));
        assertTrue(new File(files + "/doc").isDirectory());
        // await waits up to 5000 ms for the first init call and reports the thread it ran on.
        assertEquals("UnityGLThread", Engine.await("init", 1, 5000).thread);

        String[] ranOn = new String[1];
        CountDownLatch ran = new CountDownLatch(1);
        // A task queued on uGLThread must run on that same thread; the latch waits at most 5 s.
        game.uGLThread.queueEvent(() -> {
            ranOn[0] = Thread.currentThread().getName();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("UnityGLThread", ranOn[0]);

        long now = SystemClock.uptimeMillis();
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        Engine.Call touch = Engine.await("touchEvent", 1, 5000);
        // A down event at 12, 34 arrives as the action, 0, then the coordinates as ints, on the GL
        // thread.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, 0, 12, 34), touch.args);
        assertEquals("UnityGLThread", touch.thread);
    }

    @Test
    public void expansionFileGoesToEngineAsThirdPath() throws Exception {
        // The file must exist before start; its path, then !, then DeviceInfo.APP_SUB_PATH becomes
        // the third setPaths argument.
        String obb = Environment.getExternalStorageDirectory().getCanonicalPath()
                + "/Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb";
        new File(obb).getParentFile().mkdirs();
        assertTrue(new File(obb).createNewFile());
        start();
        assertEquals(obb + "!" + DeviceInfo.APP_SUB_PATH, Engine.calls("setPaths").get(0).args.get(2));
    }

    @Test
    public void accelerometerReadingsReachEngineOnlyWhileEnabled() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the activity starts, since Robolectric's sensor
        // manager has none by default.
        shadowSensors.addSensor(accelerometer);
        start();
        GL2JNILib.enableAccelerometer(true, 0.05f);
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[]{1f, 2f, 9.8f}).build();
        shadowSensors.sendSensorEventToListeners(event);
        Engine.Call reading = Engine.await("accelerometerEvent", 1, 5000);
        assertEquals(List.of(1f, 2f, 9.8f), reading.args);
        assertEquals("UnityGLThread", reading.thread);

        // Once disabled, the same event adds no call, so the count stays at 1.
        GL2JNILib.enableAccelerometer(false, 0);
        shadowSensors.sendSensorEventToListeners(event);
        assertEquals(1, Engine.calls("accelerometerEvent").size());
    }

    @Test
    public void pauseResumeAndDestroyReachEngineAndReleaseDeviceInfo() throws Exception {
        ActivityController<CustomGameActivity> controller = start();
        // stateChanged(true) comes on start, and pause gives stateChanged(false) as the second
        // call.
        assertEquals(List.of(true), Engine.await("stateChanged", 1, 5000).args);
        controller.pause();
        assertEquals(List.of(false), Engine.await("stateChanged", 2, 5000).args);
        controller.resume().pause().stop().destroy();
        // Destroy must reach the engine on the GL thread, reset DeviceInfo, seen as width 0, and
        // let the GL thread end within 5 s.
        assertEquals("UnityGLThread", Engine.await("destroy", 1, 5000).thread);
        assertEquals(0, DeviceInfo.getScreenWidth());
        controller.get().uGLThread.join(5000);
        assertTrue(!controller.get().uGLThread.isAlive());
    }

    @Test
    public void getResourceReadsClassPathBytes() throws Exception {
        byte[] expected;
        try (InputStream in = GameActivityTest.class.getResourceAsStream("/robolectric.properties")) {
            expected = in.readAllBytes();
        }
        // getResource takes a ./ path, returns the class-path resource's bytes, and gives null for
        // a missing name.
        assertArrayEquals(expected, GL2JNILib.getResource("./robolectric.properties"));
        assertNull(GL2JNILib.getResource("./no-such-file.png"));
    }
}
