package com.dralevia.engine.platform.text;

/**
 * Single language hypothesis returned by a language detector: a language tag
 * plus a confidence value.
 */
public final class LanguageCandidate {

    private final String tag;
    private final float confidence;

    /**
     * Neither value is validated; tag may be null and confidence may lie outside any range.
     */
    public LanguageCandidate(String tag, float confidence) {
        this.tag = tag;
        this.confidence = confidence;
    }

    /** Language tag (e.g. {@code en-US}, {@code zh-Hans}) */
    public String getTag() {
        return this.tag;
    }

    /** Detection confidence */
    public float getConfidence() {
        return this.confidence;
    }
}
