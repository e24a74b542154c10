/*
 * Combines promises into one that completes after every one succeeds and fails on the first error.
 * Each child's callbacks arrive on that child's own thread.
 */
package com.dralevia.engine.utils;

import com.badlogic.gdx.utils.Array;

import java.util.concurrent.atomic.AtomicInteger;

public class GdxPromiseAll extends GdxPromise<Void> {
	private AtomicInteger completedCount = new AtomicInteger(0);
	private int totalPromises;
	private Array<GdxPromise<Void>> promises = new Array<>();

	public GdxPromiseAll(GdxPromise<Void>... promises) {
		totalPromises = promises.length;
		for (final GdxPromise<Void> promise : promises) {
            promise.then(new OnSuccess<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // The count is atomic because several child threads call this concurrently;
                    // only the last success completes.
                    if (completedCount.incrementAndGet() == totalPromises) {
                        complete(null);
                    }
                }
            }, new OnError() {
                @Override
                public void onError(Throwable error) {
                    // Once this fails, later errors or successes are ignored.
                    fail(error);
                }
            });
        }
		this.promises.addAll(promises);
	}

	public static GdxPromiseAll make(GdxPromise<Void>... promises) {
		return new GdxPromiseAll(promises);
	}
}
