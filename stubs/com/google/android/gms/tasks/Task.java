// Stand-in for com.google.android.gms.tasks.Task (Play services tasks, served only as an AAR): the
// result of an asynchronous call. It completes once, through TaskCompletionSource or the service
// stand-in that made it, and then calls each listener; a listener added later is called at once.
// Listeners run on the thread that completes the task.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class Task<TResult> {
	private final Object lock = new Object();
	private final List<Runnable> pending = new ArrayList<>();
	private boolean complete;
	private boolean canceled;
	private TResult result;
	private Exception exception;

	/** Completes the task with a result; false if it was already complete. */
	protected boolean trySetResult(TResult result) {
		return finish(result, null, false);
	}

	/** Completes the task with a failure; false if it was already complete. */
	protected boolean trySetException(Exception exception) {
		return finish(null, exception, false);
	}

	private boolean finish(TResult result, Exception exception, boolean canceled) {
		List<Runnable> toRun;
		synchronized (lock) {
			if (complete) {
				return false;
			}
			this.complete = true;
			this.result = result;
			this.exception = exception;
			this.canceled = canceled;
			toRun = new ArrayList<>(pending);
			pending.clear();
		}
		for (Runnable runnable : toRun) {
			runnable.run();
		}
		return true;
	}

	private Task<TResult> whenComplete(Runnable runnable) {
		synchronized (lock) {
			if (!complete) {
				pending.add(runnable);
				return this;
			}
		}
		runnable.run();
		return this;
	}

	public boolean isSuccessful() {
		synchronized (lock) {
			return complete && !canceled && exception == null;
		}
	}

	public boolean isCanceled() {
		synchronized (lock) {
			return canceled;
		}
	}

	public TResult getResult() {
		synchronized (lock) {
			if (!complete) {
				throw new IllegalStateException("Task is not yet complete");
			}
			if (canceled) {
				throw new CancellationException("Task is already canceled.");
			}
			if (exception != null) {
				throw new RuntimeExecutionException(exception);
			}
			return result;
		}
	}

	public Exception getException() {
		synchronized (lock) {
			return exception;
		}
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		return whenComplete(() -> listener.onComplete(this));
	}

	/** The listener is dropped when the activity is finishing or gone by the time the task completes. */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		// Play services removes an activity-scoped listener when the activity stops. This stub
		// checks only at completion whether the activity is finishing or destroyed, so a stopped
		// but live activity still gets the result.
		return whenComplete(() -> {
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				listener.onComplete(this);
			}
		});
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
		return whenComplete(() -> {
			if (isSuccessful()) {
				listener.onSuccess(result);
			}
		});
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return whenComplete(() -> {
			if (exception != null) {
				listener.onFailure(exception);
			}
		});
	}
}
