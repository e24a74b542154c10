// Stand-in for com.google.mlkit.common.model.RemoteModelManager (ML Kit, served only as an AAR). No
// model can be downloaded on this machine, so none is ever on the device.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class RemoteModelManager {
	private static final RemoteModelManager instance = new RemoteModelManager();

	public static RemoteModelManager getInstance() {
		return instance;
	}

	public Task<Boolean> isModelDownloaded(RemoteModel model) {
		TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
		source.setResult(false);
		return source.getTask();
	}
}
