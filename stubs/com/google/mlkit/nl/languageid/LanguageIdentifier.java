// Stand-in for com.google.mlkit.nl.languageid.LanguageIdentifier (ML Kit language id, served only
// as an AAR). Without ML Kit's model, a language is told only by a writing system that belongs to
// it alone (Hangul is Korean, kana Japanese, Thai script Thai...); the confidence of each is its
// share of the text's letters. Latin, Cyrillic, Arabic and other shared scripts give "und".
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LanguageIdentifier {
	public static final String UNDETERMINED_LANGUAGE_TAG = "und";

	private static final Map<Character.UnicodeScript, String> SCRIPT_LANGUAGES = new EnumMap<>(Character.UnicodeScript.class);

	static {
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.HANGUL, "ko");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.HIRAGANA, "ja");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.KATAKANA, "ja");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.HAN, "zh");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.THAI, "th");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.GREEK, "el");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.HEBREW, "he");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.ARMENIAN, "hy");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.GEORGIAN, "ka");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.BENGALI, "bn");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.TAMIL, "ta");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.TELUGU, "te");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.GUJARATI, "gu");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.KANNADA, "kn");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.MALAYALAM, "ml");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.GURMUKHI, "pa");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.KHMER, "km");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.LAO, "lo");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.MYANMAR, "my");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.SINHALA, "si");
		SCRIPT_LANGUAGES.put(Character.UnicodeScript.ETHIOPIC, "am");
	}

	private final float confidenceThreshold;
	private boolean closed;

	LanguageIdentifier(float confidenceThreshold) {
		this.confidenceThreshold = confidenceThreshold;
	}

	/** The most likely language, or "und" when none reaches the threshold. */
	public Task<String> identifyLanguage(String text) {
		TaskCompletionSource<String> source = new TaskCompletionSource<>();
		if (isClosed(source)) {
			return source.getTask();
		}
		String best = UNDETERMINED_LANGUAGE_TAG;
		float bestConfidence = 0f;
		for (IdentifiedLanguage language : candidates(text)) {
			if (language.getConfidence() > bestConfidence) {
				best = language.getLanguageTag();
				bestConfidence = language.getConfidence();
			}
		}
		source.setResult(bestConfidence > 0f && bestConfidence >= confidenceThreshold ? best : UNDETERMINED_LANGUAGE_TAG);
		return source.getTask();
	}

	/** Every language at or above the threshold, or only "und" when there is none. */
	public Task<List<IdentifiedLanguage>> identifyPossibleLanguages(String text) {
		TaskCompletionSource<List<IdentifiedLanguage>> source = new TaskCompletionSource<>();
		if (isClosed(source)) {
			return source.getTask();
		}
		List<IdentifiedLanguage> result = new ArrayList<>();
		for (IdentifiedLanguage language : candidates(text)) {
			if (language.getConfidence() >= confidenceThreshold) {
				result.add(language);
			}
		}
		if (result.isEmpty()) {
			result.add(new IdentifiedLanguage(UNDETERMINED_LANGUAGE_TAG, 1f));
		}
		source.setResult(result);
		return source.getTask();
	}

	private List<IdentifiedLanguage> candidates(String text) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		int letters = 0;
		boolean kana = false;
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			i += Character.charCount(codePoint);
			if (!Character.isLetter(codePoint)) {
				continue;
			}
			letters++;
			Character.UnicodeScript script = Character.UnicodeScript.of(codePoint);
			kana |= script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA;
			String language = SCRIPT_LANGUAGES.get(script);
			if (language != null) {
				counts.merge(language, 1, Integer::sum);
			}
		}
		// Japanese writes with Han characters too: beside kana they count as Japanese.
		if (kana && counts.containsKey("zh")) {
			counts.merge("ja", counts.remove("zh"), Integer::sum);
		}
		List<IdentifiedLanguage> result = new ArrayList<>();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			// Confidence is a plain share of all letters, not a model probability as in ML Kit.
			// For example, 3 Hangul letters among 10 letters give ko at 0.3, which is below the
			// default threshold of 0.5, so identifyLanguage returns "und".
			result.add(new IdentifiedLanguage(entry.getKey(), entry.getValue() / (float) letters));
		}
		result.sort((a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
		return result;
	}

	private <T> boolean isClosed(TaskCompletionSource<T> source) {
		synchronized (this) {
			if (!closed) {
				return false;
			}
		}
		source.setException(new IllegalStateException("LanguageIdentifier has been closed"));
		return true;
	}

	public synchronized void close() {
		closed = true;
	}
}
