// Stand-in for com.google.mlkit.nl.translate.Translator (ML Kit translation, served only as an
// AAR). No translation model can be downloaded on this machine: a download fails, and so does a
// translation between two languages; text "translated" into its own language comes back as it is.
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.model.DownloadConditions;

public class Translator {
	private final TranslatorOptions options;
	private boolean closed;

	Translator(TranslatorOptions options) {
		this.options = options;
	}

	/**
	 * The conditions are ignored, and a download between two different languages always fails; ML
	 * Kit downloads the model once the conditions allow.
	 */
	public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		if (options.getSourceLanguage().equals(options.getTargetLanguage())) {
			source.setResult(null);
		} else {
			source.setException(new IllegalStateException("Translation models cannot be downloaded: no model server"));
		}
		return source.getTask();
	}

	public Task<String> translate(String input) {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		synchronized (this) {
			if (closed) {
				source.setException(new IllegalStateException("Translator has been closed"));
				return source.getTask();
			}
		}
		if (options.getSourceLanguage().equals(options.getTargetLanguage())) {
			source.setResult(input);
		} else {
			source.setException(new IllegalStateException("Translation model for " + options.getSourceLanguage()
				+ " -> " + options.getTargetLanguage() + " is not downloaded"));
		}
		return source.getTask();
	}

	public synchronized void close() {
		closed = true;
	}
}
