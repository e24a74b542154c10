/*
 * Immutable outcome of a detection request, usually built through its three factories. success
 * carries the candidate list and the cache flag. undetermined and failure always set fromCache to
 * false and pass no list. The constructor swaps a null candidate list for an empty Array, so
 * getCandidates never returns null and callers can loop without a check.
 */
package com.dralevia.engine.platform.text;

import com.badlogic.gdx.utils.Array;

/**
 * Result delivered to a {@link TextToolsCallback} for a detection request.
 */
public final class TextLanguageDetectionResult {

    private final DetectionStatus status;
    private final String originalText;
    private final Array<LanguageCandidate> candidates;
    private final boolean fromCache;
    private final String errorMessage;

    public TextLanguageDetectionResult(DetectionStatus status, String originalText,
                                       Array<LanguageCandidate> candidates,
                                       boolean fromCache, String errorMessage) {
        this.status = status;
        this.originalText = originalText;
        // The given Array reference is stored as is, so later changes the caller makes to that
        // array show up in this result.
        this.candidates = candidates == null ? new Array<LanguageCandidate>() : candidates;
        this.fromCache = fromCache;
        this.errorMessage = errorMessage;
    }

    public static TextLanguageDetectionResult success(String text, Array<LanguageCandidate> candidates, boolean cached) {
        return new TextLanguageDetectionResult(DetectionStatus.SUCCESS, text, candidates, cached, null);
    }

    public static TextLanguageDetectionResult undetermined(String text) {
        return new TextLanguageDetectionResult(DetectionStatus.UNDETERMINED, text, null, false, null);
    }

    public static TextLanguageDetectionResult failure(DetectionStatus status, String text, String errorMessage) {
        return new TextLanguageDetectionResult(status, text, null, false, errorMessage);
    }

    public DetectionStatus getStatus() {
        return this.status;
    }

    public String getOriginalText() {
        return this.originalText;
    }

    public Array<LanguageCandidate> getCandidates() {
        return this.candidates;
    }

    /** Convenience accessor for the first candidate (or null). */
    public LanguageCandidate getTopCandidate() {
        // Returns null when the list is empty; otherwise the first element, in whatever order the
        // list was built.
        return this.candidates == null || this.candidates.size == 0 ? null : this.candidates.first();
    }

    public boolean isFromCache() {
        return this.fromCache;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Only SUCCESS counts, so an UNDETERMINED result is false here even though it carries no error
     * message.
     */
    public boolean isSuccess() {
        return this.status == DetectionStatus.SUCCESS;
    }
}
