// Stand-in for com.google.mlkit.nl.languageid.LanguageIdentificationOptions (ML Kit language id,
// AAR only).
package com.google.mlkit.nl.languageid;

public class LanguageIdentificationOptions {
	private final float confidenceThreshold;

	private LanguageIdentificationOptions(float confidenceThreshold) {
		this.confidenceThreshold = confidenceThreshold;
	}

	float getConfidenceThreshold() {
		return confidenceThreshold;
	}

	public static class Builder {
		/** ML Kit's default threshold. */
		private float confidenceThreshold = 0.5f;

		public Builder setConfidenceThreshold(float confidenceThreshold) {
			this.confidenceThreshold = confidenceThreshold;
			return this;
		}

		public LanguageIdentificationOptions build() {
			return new LanguageIdentificationOptions(confidenceThreshold);
		}
	}
}
