/*
 * Hosts the engine. onCreate keeps the activity and a main-looper Handler in static fields, takes
 * the docs subpath from a string resource, sets up device info, HTTP and GL, and starts uGLThread.
 * After that, each call into GL2JNILib is wrapped in a Runnable and queued on uGLThread, so the
 * native side gets touches, accelerometer readings, pause and resume, and destroy on that one
 * thread in arrival order. onDestroy unregisters the sensor, queues destroy, purges the utilities
 * and asks the thread to exit.
 */
package com.minelor.engine;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;

/**
 * The activity the engine runs in. It starts the engine's utilities and its GL thread, and hands
 * touches, sensor readings and pause/resume to the engine on that thread.
 */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";

    /**
     * Static handle to the running activity; set in onCreate and not cleared in onDestroy.
     */
    public static GameActivity gameActivity = null;
    /**
     * Posts to the main looper; created in onCreate.
     */
    public static Handler gameHandler = null;

    /**
     * Null until assigned; the start at the end of onCreate and every queueEvent below need it
     * set, or they throw NullPointerException.
     */
    public UnityGLThread uGLThread = null;
    public GLSurfaceView mGLView = null;

    private SensorManager mSensorManager;
    private final SensorEventListener mAccelerometerListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Values are copied into finals before queuing, because the event object may be reused
            // once this callback returns.
            final float x = event.values[0];
            final float y = event.values[1];
            final float z = event.values[2];
            uGLThread.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GL2JNILib.accelerometerEvent(x, y, z);
                }
            });
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameActivity = this;
        gameHandler = new Handler(Looper.getMainLooper());
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // The docs folder is the one the launcher writes its start markers and config.txt to.
        DeviceInfo.DOC_SUB_PATH = "/" + getString(ResUtil.getStringId(this, "DOC_SUB_PATH"));
        DeviceInfo.init();
        ExtHttpConnection.init();
        GL2JNILib.setupPaths();
        GL2JNILib.createView();
        // Started last, after paths and view setup, so GL2JNILib.init on the thread runs after
        // them.
        uGLThread.start();
    }

    public int getAppVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
            // 0 when the package lookup fails.
            return 0;
        }
    }

    /**
     * interval is the wanted time between readings, in seconds.
     */
    public void enableAccelerometer(boolean enable, float interval) {
        if (enable) {
            // The rate is given in microseconds, so an interval of 0.02 s becomes 20000.
            mSensorManager.registerListener(mAccelerometerListener,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), (int) (interval * 1000000));
        } else {
            mSensorManager.unregisterListener(mAccelerometerListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the pointer at the action index is sent, so a MOVE with several pointers reports
        // just index 0; x and y are truncated to whole pixels.
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final int id = event.getPointerId(index);
        final int x = (int) event.getX(index);
        final int y = (int) event.getY(index);
        uGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                GL2JNILib.touchEvent(action, id, x, y);
            }
        });
        // Every touch is consumed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        queueStateChanged(true);
    }

    @Override
    protected void onPause() {
        // Queued before super.onPause; in onResume the state change is queued after
        // super.onResume.
        queueStateChanged(false);
        super.onPause();
    }

    private void queueStateChanged(final boolean active) {
        uGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                GL2JNILib.stateChanged(active);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no reading can be queued between destroy and exit and then run
        // after destroy.
        mSensorManager.unregisterListener(mAccelerometerListener);
        uGLThread.queueEvent(new Runnable() {
            @Override
            public void run() {
                GL2JNILib.destroy();
            }
        });
        ExtHttpConnection.purge();
        DeviceInfo.purge();
        // Comes after the destroy event, and UnityGLThread still runs events queued before exit,
        // so destroy runs before the thread returns.
        uGLThread.requestExit();
        super.onDestroy();
    }
}
