// Stand-in for com.google.mlkit.nl.translate.TranslateLanguage (ML Kit translation, served only as
// an AAR): the languages ML Kit translates, by their BCP-47 codes.
package com.google.mlkit.nl.translate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unlike ML Kit's class, this stub has no named constants such as ENGLISH, only code strings.
 */
public final class TranslateLanguage {
	private static final List<String> ALL = Collections.unmodifiableList(Arrays.asList(
		"af", "ar", "be", "bg", "bn", "ca", "cs", "cy", "da", "de", "el", "en", "eo", "es", "et", "fa",
		"fi", "fr", "ga", "gl", "gu", "he", "hi", "hr", "ht", "hu", "id", "is", "it", "ja", "ka", "kn",
		"ko", "lt", "lv", "mk", "mr", "ms", "mt", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sl", "sq",
		"sv", "sw", "ta", "te", "th", "tl", "tr", "uk", "ur", "vi", "zh"));

	private TranslateLanguage() {
	}

	public static List<String> getAllLanguages() {
		return ALL;
	}

	/** The ML Kit code of a language tag, or null when ML Kit does not translate it. */
	public static String fromLanguageTag(String languageTag) {
		return languageTag != null && ALL.contains(languageTag) ? languageTag : null;
	}
}
