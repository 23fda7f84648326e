package com.minelor.engine;

import com.minelor.engine.utils.gl.GL2JNILib;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's GL thread. It starts the engine, then runs the queued events in order and steps
 * the engine once a frame until it is asked to exit; the events queued before the exit still run.
 */
public class UnityGLThread extends Thread {
    private static final long FRAME_MILLIS = 16;

    private final List<Runnable> mEvents = new ArrayList<>();
    private boolean mExit = false;

    public UnityGLThread() {
        super("UnityGLThread");
    }

    public void queueEvent(Runnable runnable) {
        synchronized (mEvents) {
            mEvents.add(runnable);
            mEvents.notifyAll();
        }
    }

    public void requestExit() {
        synchronized (mEvents) {
            mExit = true;
            mEvents.notifyAll();
        }
    }

    @Override
    public void run() {
        GL2JNILib.init();
        while (true) {
            List<Runnable> events;
            boolean exit;
            synchronized (mEvents) {
                events = new ArrayList<>(mEvents);
                mEvents.clear();
                exit = mExit;
            }
            for (Runnable event : events) {
                event.run();
            }
            if (exit) {
                return;
            }
            GL2JNILib.step();
            synchronized (mEvents) {
                if (mEvents.isEmpty() && !mExit) {
                    try {
                        mEvents.wait(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
