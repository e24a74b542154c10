package com.dralevia.engine.platform.text;

/**
 * Parameters for an {@link ITextTools#translate} call.
 */
public final class TextTranslationRequest {

    private final String text;
    private final String sourceTag;
    private final String targetTag;
    private final boolean allowModelDownload;

    /**
     * No field is validated. A null targetTag reaches BaseTextTools.translationCacheKey and
     * becomes the text "null" in the key.
     */
    public TextTranslationRequest(String text, String sourceTag, String targetTag, boolean allowModelDownload) {
        this.text = text;
        this.sourceTag = sourceTag;
        this.targetTag = targetTag;
        this.allowModelDownload = allowModelDownload;
    }

    /**
     * Convenience builder for "translate to target, auto-detect source" calls.
     */
    public static TextTranslationRequest auto(String text, String targetTag) {
        // Both builders allow model download. Use the constructor to forbid it.
        return new TextTranslationRequest(text, null, targetTag, true);
    }

    /**
     * Convenience builder for explicit source/target translations.
     */
    public static TextTranslationRequest of(String text, String sourceTag, String targetTag) {
        return new TextTranslationRequest(text, sourceTag, targetTag, true);
    }

    public String getText() {
        return this.text;
    }

    /** Source language tag, or {@code null} to auto-detect. */
    public String getSourceTag() {
        return this.sourceTag;
    }

    public String getTargetTag() {
        return this.targetTag;
    }

    public boolean isAllowModelDownload() {
        return this.allowModelDownload;
    }
}
