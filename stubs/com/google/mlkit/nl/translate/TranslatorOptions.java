// Stand-in for com.google.mlkit.nl.translate.TranslatorOptions (ML Kit translation, AAR only).
package com.google.mlkit.nl.translate;

public class TranslatorOptions {
	private final String sourceLanguage;
	private final String targetLanguage;

	private TranslatorOptions(String sourceLanguage, String targetLanguage) {
		this.sourceLanguage = sourceLanguage;
		this.targetLanguage = targetLanguage;
	}

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	public String getTargetLanguage() {
		return targetLanguage;
	}

	public static class Builder {
		private String sourceLanguage;
		private String targetLanguage;

		public Builder setSourceLanguage(String sourceLanguage) {
			this.sourceLanguage = sourceLanguage;
			return this;
		}

		public Builder setTargetLanguage(String targetLanguage) {
			this.targetLanguage = targetLanguage;
			return this;
		}

		public TranslatorOptions build() {
			if (TranslateLanguage.fromLanguageTag(sourceLanguage) == null || TranslateLanguage.fromLanguageTag(targetLanguage) == null) {
				throw new IllegalArgumentException("Invalid source or target language: " + sourceLanguage + " -> " + targetLanguage);
			}
			return new TranslatorOptions(sourceLanguage, targetLanguage);
		}
	}
}
