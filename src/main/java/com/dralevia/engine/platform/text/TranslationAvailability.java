/*
 * Immutable answer to an availability probe or a prepare call for one language pair. The
 * pair-specific factories (ready, needsDownload, downloading, unsupportedLanguagePair) keep the
 * source and target tags they are given and no message. The platform, OS and unknown factories set
 * both tags to null, and only unknown carries an error message. Callers should branch on
 * getStatus, since the tags are null in the general states.
 */
package com.dralevia.engine.platform.text;

/**
 * Result of an availability probe for a specific source/target language pair.
 */
public final class TranslationAvailability {

    private final AvailabilityStatus status;
    /**
     * Null for the platform, OS and unknown states; otherwise the tag string the factory received,
     * stored without normalisation.
     */
    private final String resolvedSourceTag;
    private final String resolvedTargetTag;
    private final String errorMessage;

    public TranslationAvailability(AvailabilityStatus status, String resolvedSourceTag,
                                   String resolvedTargetTag, String errorMessage) {
        this.status = status;
        this.resolvedSourceTag = resolvedSourceTag;
        this.resolvedTargetTag = resolvedTargetTag;
        this.errorMessage = errorMessage;
    }

    public static TranslationAvailability ready(String source, String target) {
        return new TranslationAvailability(AvailabilityStatus.READY, source, target, null);
    }

    public static TranslationAvailability needsDownload(String source, String target) {
        return new TranslationAvailability(AvailabilityStatus.NEEDS_DOWNLOAD, source, target, null);
    }

    public static TranslationAvailability downloading(String source, String target) {
        return new TranslationAvailability(AvailabilityStatus.DOWNLOADING, source, target, null);
    }

    public static TranslationAvailability unsupportedLanguagePair(String source, String target) {
        return new TranslationAvailability(AvailabilityStatus.UNSUPPORTED_LANGUAGE_PAIR, source, target, null);
    }

    public static TranslationAvailability unsupportedOsVersion() {
        return new TranslationAvailability(AvailabilityStatus.UNSUPPORTED_OS_VERSION, null, null, null);
    }

    public static TranslationAvailability unsupportedPlatform() {
        return new TranslationAvailability(AvailabilityStatus.UNSUPPORTED_PLATFORM, null, null, null);
    }

    /**
     * The only factory that records a message; both tags stay null.
     */
    public static TranslationAvailability unknown(String errorMessage) {
        return new TranslationAvailability(AvailabilityStatus.UNKNOWN, null, null, errorMessage);
    }

    public AvailabilityStatus getStatus() {
        return this.status;
    }

    public String getResolvedSourceTag() {
        return this.resolvedSourceTag;
    }

    public String getResolvedTargetTag() {
        return this.resolvedTargetTag;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
