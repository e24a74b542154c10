/*
 * Immutable outcome of a translation request, built through success or failure. BaseTextTools
 * caches only results whose isSuccess is true. On a cache hit it builds a fresh success copy with
 * fromCache set to true, so the stored instance keeps its own flag. failure always sets
 * translatedText to null and fromCache to false. It keeps the reason in errorMessage and the
 * resolved tags, so callers can still see which pair was attempted.
 */
package com.dralevia.engine.platform.text;

/**
 * Result delivered to a {@link TextToolsCallback} for a translation request.
 * Results built with {@link #failure} have a null {@link #getTranslatedText()}
 * and carry the reason in {@link #getErrorMessage()}.
 */
public final class TextTranslationResult {

    private final TranslationStatus status;
    private final String translatedText;
    private final String originalText;
    private final String resolvedSourceTag;
    private final String resolvedTargetTag;
    /**
     * Set to true on the copy that BaseTextTools.getCachedTranslation returns; failure results
     * always hold false.
     */
    private final boolean fromCache;
    private final String errorMessage;

    public TextTranslationResult(TranslationStatus status, String translatedText, String originalText,
                                 String resolvedSourceTag, String resolvedTargetTag,
                                 boolean fromCache, String errorMessage) {
        this.status = status;
        this.translatedText = translatedText;
        this.originalText = originalText;
        this.resolvedSourceTag = resolvedSourceTag;
        this.resolvedTargetTag = resolvedTargetTag;
        this.fromCache = fromCache;
        this.errorMessage = errorMessage;
    }

    public static TextTranslationResult success(String translatedText, String originalText,
                                                String resolvedSourceTag, String resolvedTargetTag,
                                                boolean fromCache) {
        return new TextTranslationResult(TranslationStatus.SUCCESS, translatedText, originalText,
                resolvedSourceTag, resolvedTargetTag, fromCache, null);
    }

    public static TextTranslationResult failure(TranslationStatus status, String originalText,
                                                String resolvedSourceTag, String resolvedTargetTag,
                                                String errorMessage) {
        // translatedText is always null here, so callers must check isSuccess or the status before
        // reading it.
        return new TextTranslationResult(status, null, originalText,
                resolvedSourceTag, resolvedTargetTag, false, errorMessage);
    }

    public TranslationStatus getStatus() {
        return this.status;
    }

    public String getTranslatedText() {
        return this.translatedText;
    }

    public String getOriginalText() {
        return this.originalText;
    }

    /** Source tag actually used. */
    public String getResolvedSourceTag() {
        return this.resolvedSourceTag;
    }

    public String getResolvedTargetTag() {
        return this.resolvedTargetTag;
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Only SUCCESS passes; BaseTextTools.putCachedTranslation relies on this to skip caching every
     * other status.
     */
    public boolean isSuccess() {
        return this.status == TranslationStatus.SUCCESS;
    }
}
