/*
 * Abstract listener through which a download reports completion, failure with a message, file
 * progress counts and retry attempts.
 */
package com.dralevia.zombieoutpost.resources;

public abstract class DownloadCallback {
	public abstract void onComplete();
	public abstract void failed(String Message);
	public abstract void downloadMessageCallback(int filesToDownload, int filesDownloaded);
	public abstract void retrying(int attemptIndex);
}
