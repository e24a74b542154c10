/*
 * Holds one result or error that is delivered once to callbacks on a dedicated thread. then()
 * starts a thread that blocks on the latch until complete() or fail() counts it down. Whichever of
 * those runs first wins, and later calls are ignored. Promises with a waiting thread are kept in a
 * static set so cancelThreads() can interrupt them all. Callbacks run on that thread, not the
 * caller's.
 */
package com.dralevia.engine.utils;

import com.dralevia.engine.ThreadSafeSet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class GdxPromise<T> {

    private static ThreadSafeSet<GdxPromise> gdxPromiseThreadSafeSet = new ThreadSafeSet<>();

    private T result;
    private Throwable error;
    private AtomicBoolean isCompleted = new AtomicBoolean(false);

	private Thread thread;

	private CountDownLatch latch = new CountDownLatch(1);

	public GdxPromise<T> then(OnSuccess<T> onSuccess, OnError onError) {
		thread = new Thread(() -> {
            try {
                latch.await();
                // cancel may interrupt after the latch opens; this skips the callbacks in that
                // case.
                if(Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (error == null) {
                    onSuccess.onSuccess(result);
                } else {
                    onError.onError(error);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        gdxPromiseThreadSafeSet.add(this);
		thread.setName("PromiseThread-"+System.currentTimeMillis());
		thread.start();
		return this;
	}


    public void complete(T result) {
        // result is written before countDown, so the waiting thread sees it once await returns.
        if (isCompleted.compareAndSet(false, true)) {
            this.result = result;
            latch.countDown();
        }
        gdxPromiseThreadSafeSet.remove(this);
    }

    public static void cancelThreads() {
        for(GdxPromise promise : gdxPromiseThreadSafeSet.snapshot()) {
            promise.cancel();
        }
    }

    private void cancel() {
        thread.interrupt();
        gdxPromiseThreadSafeSet.remove(this);
    }

	public void fail(Throwable error) {
		if (isCompleted.compareAndSet(false, true)) {
			this.error = error;
			latch.countDown();
		}
        gdxPromiseThreadSafeSet.remove(this);
	}

	public interface OnSuccess<T> {
		void onSuccess(T result);
	}

	public interface OnError {
		void onError(Throwable error);
	}
}
