/*
 * Stores the render thread in a static field and lets code check that it runs on that thread. It
 * answers yes for every thread until setGdxThread has been called.
 */
package com.dralevia.engine.threadutils;

import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Remembers the libGDX render thread so that code which must run on it can check the caller.
 */
public class ThreadUtils {

    /**
     * volatile, so a thread recorded by one thread is seen at once by the others.
     */
    private static volatile Thread gdxThread;

    public static void setGdxThread(Thread thread) {
        gdxThread = thread;
    }

    public static boolean isGdxThread() {
        // An unset thread makes every caller pass.
        return gdxThread == null || Thread.currentThread() == gdxThread;
    }

    /**
     * Throws when called from another thread than the one set with setGdxThread; before that is
     * set every thread passes.
     */
    public static void gdxThreadSafetyCheck() {
        if (!isGdxThread()) {
            // The message names both the calling thread and the recorded thread.
            throw new GdxRuntimeException("Called from thread " + Thread.currentThread().getName()
                    + " instead of the gdx thread " + gdxThread.getName());
        }
    }
}
