/*
 * Immutable parameter holder for a detection call, read back through its getters. The count limit
 * and confidence floor match the two values that BaseTextTools.applyDetectionFilter takes.
 */
package com.dralevia.engine.platform.text;

/**
 * Parameters for an {@link ITextTools#detectLanguage} call.
 */
public final class TextLanguageDetectionRequest {

    private final String text;
    private final int maxCandidates;
    private final float minConfidence;

    public TextLanguageDetectionRequest(String text, int maxCandidates, float minConfidence) {
        this.text = text;
        this.maxCandidates = maxCandidates;
        this.minConfidence = minConfidence;
    }

    /**
     * Defaults to at most three candidates and a zero confidence floor, so only the count limits
     * the list.
     */
    public static TextLanguageDetectionRequest of(String text) {
        return new TextLanguageDetectionRequest(text, 3, 0f);
    }

    public String getText() {
        return this.text;
    }

    public int getMaxCandidates() {
        return this.maxCandidates;
    }

    public float getMinConfidence() {
        return this.minConfidence;
    }
}
