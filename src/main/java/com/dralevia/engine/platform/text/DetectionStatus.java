package com.dralevia.engine.platform.text;

/**
 * Discrete outcomes a language-detection request can produce.
 */
public enum DetectionStatus {
    /** Detection completed successfully and a candidate list is provided. */
    SUCCESS,
    /** The current platform does not support language detection. */
    UNSUPPORTED_PLATFORM,
    /** The OS version is below the minimum required for detection. */
    UNSUPPORTED_OS_VERSION,
    /** The backend could not identify any language (empty candidate list). */
    UNDETERMINED,
    /** A native error occurred. */
    ERROR
}
