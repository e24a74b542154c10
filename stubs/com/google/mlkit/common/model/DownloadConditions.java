// Stand-in for com.google.mlkit.common.model.DownloadConditions (ML Kit, served only as an AAR).
package com.google.mlkit.common.model;

public class DownloadConditions {
	private DownloadConditions() {
	}

	public static class Builder {
		public DownloadConditions build() {
			return new DownloadConditions();
		}
	}
}
