package com.dralevia.engine.platform.text;

import com.dralevia.engine.platform.LauncherInjectable;

/**
 * Cross-platform text translation and language detection service.
 */
public interface ITextTools<T> extends LauncherInjectable<T> {

    /**
     * Inspect whether this platform supports translation and detection.
     */
    TextToolsCapabilities getCapabilities();

    /**
     * Identify the most likely language(s) of the given text.
     */
    void detectLanguage(TextLanguageDetectionRequest request, TextToolsCallback<TextLanguageDetectionResult> callback);

    /**
     * Translate {@code request.getText()} from {@code request.getSourceTag()}
     * to {@code request.getTargetTag()}.
     */
    void translate(TextTranslationRequest request, TextToolsCallback<TextTranslationResult> callback);

    /**
     * Probe whether a translation between the given tags can run right now,
     * without performing the translation itself.
     */
    void getTranslationAvailability(String text, String sourceTag, String targetTag, TextToolsCallback<TranslationAvailability> callback);

    /**
     * Prepare the translation model(s) so subsequent calls can run without delay.
     */
    void prepareTranslation(String text, String sourceTag, String targetTag, TextToolsCallback<TranslationAvailability> callback);

    /**
     * Drop every cached detection/translation result.
     */
    void clearCaches();
}
