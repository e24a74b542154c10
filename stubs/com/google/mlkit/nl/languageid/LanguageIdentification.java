// Stand-in for com.google.mlkit.nl.languageid.LanguageIdentification (ML Kit language id, AAR only).
package com.google.mlkit.nl.languageid;

public final class LanguageIdentification {
	private LanguageIdentification() {
	}

	public static LanguageIdentifier getClient(LanguageIdentificationOptions options) {
		return new LanguageIdentifier(options.getConfidenceThreshold());
	}
}
