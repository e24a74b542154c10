/*
 * Queues runnables from any thread and runs them in a batch when execute is called. New work goes
 * into a locked pending list. execute moves that list into a processing list under the lock and
 * then runs it outside the lock. A runnable that throws is logged and reported, and the rest still
 * run.
 */
package com.dralevia.engine.threadutils;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;

public class Runnables implements Disposable {
    /**
     * Guarded by synchronizing on this list. processing is touched only by the thread that calls
     * execute or clear.
     */
    private final Array<Runnable> pending = new Array<>();
    private final Array<Runnable> processing = new Array<>();

    public void post(Runnable runnable) {
        // A null runnable is dropped silently.
        if (runnable == null) {
            return;
        }
        synchronized (this.pending) {
            this.pending.add(runnable);
        }
    }

    /**
     * In debug mode this first checks the calling thread, then posts to the instance registered
     * with API.
     */
    public static void postFromMainThread(Runnable runnable) throws GdxRuntimeException {
        if (EngineGlobal.isDebugMode()) {
            ThreadUtils.gdxThreadSafetyCheck();
        }

        API.get(Runnables.class).post(runnable);
    }

    public void execute() {
        synchronized (this.pending) {
            if (this.pending.size == 0) {
                return;
            }
            // The list is moved and emptied under the lock, so runnables can post while they run.
            // Anything they post waits for the next execute call.
            this.processing.addAll(this.pending);
            this.pending.clear();
        }

        for (Runnable runnable : this.processing) {
            try {
                runnable.run();
            }
            catch (Exception e) {
                e.printStackTrace();
                API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
            }
        }

        this.processing.clear();
    }

    public void clear() {
        synchronized (this.pending) {
            this.pending.clear();
        }
        this.processing.clear();
    }

    @Override
    public void dispose() {
        this.clear();
    }
}
