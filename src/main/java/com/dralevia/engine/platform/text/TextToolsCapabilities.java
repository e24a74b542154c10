/*
 * Immutable capability snapshot returned by a backend, pairing feature flags with the language tag
 * sets each feature accepts. Null tag arrays become empty arrays, so both tag getters always
 * return a non-null Array. The none factory describes a backend with no features: both support
 * flags false, onDeviceOnly true, no model download and no tags.
 */
package com.dralevia.engine.platform.text;

import com.badlogic.gdx.utils.Array;

/**
 * Capability snapshot reported by a {@link ITextTools} backend.
 * Captures both raw flags and the supported language sets so that callers can
 * decide whether a feature is exposed in UI without having to invoke the API.
 */
public final class TextToolsCapabilities {

    private final boolean translationSupported;
    private final boolean detectionSupported;
    /**
     * onDeviceOnly and requiresModelDownload are separate flags; the none factory sets the first
     * to true and the second to false.
     */
    private final boolean onDeviceOnly;
    private final boolean requiresModelDownload;
    private final Array<String> supportedTranslationTags;
    private final Array<String> supportedDetectionTags;
    private final String backendName;

    public TextToolsCapabilities(boolean translationSupported,
                                 boolean detectionSupported,
                                 boolean onDeviceOnly,
                                 boolean requiresModelDownload,
                                 Array<String> supportedTranslationTags,
                                 Array<String> supportedDetectionTags,
                                 String backendName) {
        this.translationSupported = translationSupported;
        this.detectionSupported = detectionSupported;
        this.onDeviceOnly = onDeviceOnly;
        this.requiresModelDownload = requiresModelDownload;
        // A null set is stored as an empty Array, so a lookup through the getters finds no tags
        // instead of hitting null.
        this.supportedTranslationTags = supportedTranslationTags == null ? new Array<String>() : supportedTranslationTags;
        this.supportedDetectionTags = supportedDetectionTags == null ? new Array<String>() : supportedDetectionTags;
        this.backendName = backendName;
    }

    /**
     * Only the backend name varies; every flag and tag set takes the fixed no-feature values.
     */
    public static TextToolsCapabilities none(String backendName) {
        return new TextToolsCapabilities(false, false, true, false, null, null, backendName);
    }

    public boolean isTranslationSupported() {
        return this.translationSupported;
    }

    public boolean isDetectionSupported() {
        return this.detectionSupported;
    }

    public boolean isOnDeviceOnly() {
        return this.onDeviceOnly;
    }

    public boolean requiresModelDownload() {
        return this.requiresModelDownload;
    }

    /**
     * The stored Array itself is returned, so changes a caller makes to it alter this snapshot as
     * well.
     */
    public Array<String> getSupportedTranslationTags() {
        return this.supportedTranslationTags;
    }

    public Array<String> getSupportedDetectionTags() {
        return this.supportedDetectionTags;
    }

    public String getBackendName() {
        return this.backendName;
    }
}
