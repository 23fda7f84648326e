package com.minelor.engine.stub;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not rebuilt here. The shadows beside this class
 * route the engine's native methods to record: each call is logged with its arguments and the
 * thread it came on, and kept in calls for a test or an example to read.
 */
public class Engine {
    public static final class Call {
        public final String name;
        public final List<Object> args;
        public final String thread;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Arrays.asList(args);
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            return name + args + " on " + thread;
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    public static void record(String name, Object... args) {
        Call call = new Call(name, args);
        Log.i("Engine", call.toString());
        synchronized (calls) {
            calls.add(call);
            calls.notifyAll();
        }
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static List<Call> calls(String name) {
        List<Call> named = new ArrayList<>();
        for (Call call : calls()) {
            if (call.name.equals(name)) {
                named.add(call);
            }
        }
        return named;
    }

    /**
     * Waits up to timeoutMillis for the count-th call of that name; null if it does not come.
     */
    public static Call await(String name, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (calls) {
            while (true) {
                List<Call> named = calls(name);
                if (named.size() >= count) {
                    return named.get(count - 1);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                calls.wait(left);
            }
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }
}
