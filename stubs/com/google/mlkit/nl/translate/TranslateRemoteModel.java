// Stand-in for com.google.mlkit.nl.translate.TranslateRemoteModel (ML Kit translation, served only
// as an AAR): the translation model of one language.
package com.google.mlkit.nl.translate;

import com.google.mlkit.common.model.RemoteModel;

public class TranslateRemoteModel extends RemoteModel {

	private TranslateRemoteModel() {
	}

	public static class Builder {
		/**
		 * Checks the language, then drops it; ML Kit's model keeps it.
		 */
		public Builder(String language) {
			if (TranslateLanguage.fromLanguageTag(language) == null) {
				throw new IllegalArgumentException("Invalid translate language: " + language);
			}
		}

		public TranslateRemoteModel build() {
			return new TranslateRemoteModel();
		}
	}
}
