package com.dralevia.engine.platform.text;

/**
 * Discrete outcomes a translation request can produce.
 */
public enum TranslationStatus {
    /** The translation completed successfully and {@link TextTranslationResult#getTranslatedText()} is set. */
    SUCCESS,
    /** The current platform does not support translation. */
    UNSUPPORTED_PLATFORM,
    /** The OS version is below the minimum required for translation. */
    UNSUPPORTED_OS_VERSION,
    /** The requested source/target pair is not supported by the engine. */
    UNSUPPORTED_LANGUAGE_PAIR,
    /** The translation model is not ready. */
    MODEL_NOT_READY,
    /** A network error occurred. */
    NETWORK_ERROR,
    /** The request was cancelled. */
    CANCELLED,
    /** An error occurred; the message field has details. */
    ERROR
}
