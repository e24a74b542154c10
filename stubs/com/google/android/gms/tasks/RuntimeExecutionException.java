// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Play services tasks, AAR
// only): thrown by Task.getResult() for a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
	public RuntimeExecutionException(Throwable cause) {
		super(cause);
	}
}
