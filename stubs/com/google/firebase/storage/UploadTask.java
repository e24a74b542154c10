// Stand-in for com.google.firebase.storage.UploadTask (Cloud Storage for Firebase, AAR only): an
// upload; the object is stored before the task is returned.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {

	UploadTask(long bytesTransferred) {
		trySetResult(new TaskSnapshot(bytesTransferred));
	}

	public class TaskSnapshot {
		private final long bytesTransferred;

		TaskSnapshot(long bytesTransferred) {
			this.bytesTransferred = bytesTransferred;
		}
	}
}
