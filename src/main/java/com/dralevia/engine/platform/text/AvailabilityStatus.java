package com.dralevia.engine.platform.text;

/**
 * Discrete availability states for prepareTranslation/getTranslationAvailability queries.
 */
public enum AvailabilityStatus {
    /** Models are already downloaded and ready for use. */
    READY,
    /** Models can be downloaded on demand. */
    NEEDS_DOWNLOAD,
    /** Models are currently being downloaded. */
    DOWNLOADING,
    /** The current platform does not support on-device translation. */
    UNSUPPORTED_PLATFORM,
    /** The OS version is below the minimum required for on-device translation. */
    UNSUPPORTED_OS_VERSION,
    /** The language pair is not supported by the translation backend. */
    UNSUPPORTED_LANGUAGE_PAIR,
    /** Availability could not be determined. */
    UNKNOWN
}
