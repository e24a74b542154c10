/*
 * Holds one rush's loading state: a stage, a fractional progress value and byte counts. Lombok
 * generates the accessors, toString, equals and hashCode.
 */
package com.dralevia.zombieoutpost.rush;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class RushLoadingStateProgress {
	@Setter
	@Getter
	RushLoadingStateProgressType type;
	@Setter
	@Getter
	float progress;
	@Setter
	@Getter
	private int downloadedBytes;
	/**
	 * -1 means the total size is not known until setDownloadProgress supplies it.
	 */
	@Setter
	@Getter
	private int totalBytes = -1;

	RushLoadingStateProgress (RushLoadingStateProgressType type, float progress) {
		this.type = type;
		this.progress = progress;
	}

	public void setDownloadProgress (int downloadedBytes, int totalBytes) {
		this.downloadedBytes = downloadedBytes;
		this.totalBytes = totalBytes;
	}

	/**
	 * Copies the total into downloadedBytes; if no total was set, both values stay -1.
	 */
	public void setComplete() {
		downloadedBytes = totalBytes;
	}
}
