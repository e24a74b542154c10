// Stand-in for com.google.firebase.storage.FirebaseStorage (Cloud Storage for Firebase, served only
// as an AAR): each bucket keeps its objects in this process's memory.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
	private static final String DEFAULT_BUCKET = "";
	private static final Map<String, FirebaseStorage> instances = new HashMap<>();

	final Map<String, byte[]> objects = new HashMap<>();
	private long maxDownloadRetryTimeMillis;
	private long maxUploadRetryTimeMillis;
	private long maxOperationRetryTimeMillis;
	private long maxChunkUploadRetry;

	public static FirebaseStorage getInstance() {
		return getInstance(DEFAULT_BUCKET);
	}

	public static synchronized FirebaseStorage getInstance(String bucketUrl) {
		String bucket = bucketUrl == null ? DEFAULT_BUCKET : bucketUrl;
		FirebaseStorage storage = instances.get(bucket);
		if (storage == null) {
			storage = new FirebaseStorage();
			instances.put(bucket, storage);
		}
		return storage;
	}

	public StorageReference getReference(String location) {
		return new StorageReference(this, location);
	}

	/** Memory never fails, so the retry limits are kept but never reached. */
	public void setMaxDownloadRetryTimeMillis(long maxDownloadRetryTimeMillis) {
		this.maxDownloadRetryTimeMillis = maxDownloadRetryTimeMillis;
	}

	public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
		this.maxUploadRetryTimeMillis = maxUploadRetryTimeMillis;
	}

	public void setMaxOperationRetryTimeMillis(long maxOperationRetryTimeMillis) {
		this.maxOperationRetryTimeMillis = maxOperationRetryTimeMillis;
	}

	public void setMaxChunkUploadRetry(long maxChunkUploadRetry) {
		this.maxChunkUploadRetry = maxChunkUploadRetry;
	}
}
