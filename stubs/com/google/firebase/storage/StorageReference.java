// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage for Firebase, AAR only):
// an object path in a bucket.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class StorageReference {
	private final FirebaseStorage storage;
	private final String path;

	StorageReference(FirebaseStorage storage, String path) {
		this.storage = storage;
		this.path = path.startsWith("/") ? path.substring(1) : path;
	}

	public UploadTask putBytes(byte[] bytes) {
		byte[] copy = bytes.clone();
		synchronized (storage.objects) {
			storage.objects.put(path, copy);
		}
		return new UploadTask(copy.length);
	}

	/** Fails when there is no object, or when it is larger than {@code maxDownloadSizeBytes}. */
	public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
		TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
		byte[] bytes;
		synchronized (storage.objects) {
			bytes = storage.objects.get(path);
		}
		if (bytes == null) {
			// A missing object fails here with IllegalStateException, whereas Firebase fails with
			// a StorageException whose code is ERROR_OBJECT_NOT_FOUND.
			source.setException(new IllegalStateException("Object does not exist at location: " + path));
		} else if (bytes.length > maxDownloadSizeBytes) {
			source.setException(new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded."));
		} else {
			source.setResult(bytes.clone());
		}
		return source.getTask();
	}
}
