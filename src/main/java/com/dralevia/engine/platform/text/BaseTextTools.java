package com.dralevia.engine.platform.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared infrastructure for {@link ITextTools} backend implementations. Holds
 * the in-memory LRU caches and provides callback dispatch so platform
 * backends only need to implement the native calls.
 *
 * <p>Each cache is guarded by synchronizing on the cache instance itself.
 */
public abstract class BaseTextTools<T> implements ITextTools<T> {

    /**
     * Requested capacities only; LruCache raises anything below 16 to 16, so zero or negative
     * sizes still cache.
     */
    protected static final int DEFAULT_TRANSLATION_CACHE_SIZE = 256;
    protected static final int DEFAULT_DETECTION_CACHE_SIZE = 128;

    private final LruCache<String, TextTranslationResult> translationCache;
    private final LruCache<String, Array<LanguageCandidate>> detectionCache;

    protected BaseTextTools() {
        this(DEFAULT_TRANSLATION_CACHE_SIZE, DEFAULT_DETECTION_CACHE_SIZE);
    }

    protected BaseTextTools(int translationCacheSize, int detectionCacheSize) {
        this.translationCache = new LruCache<String, TextTranslationResult>(translationCacheSize);
        this.detectionCache = new LruCache<String, Array<LanguageCandidate>>(detectionCacheSize);
    }

    /** Builds a stable translation cache key from the request fields. */
    protected String translationCacheKey(String text, String sourceTag, String targetTag) {
        // A null source becomes "auto", so every auto-detect request for the same target and text
        // shares one key. Blank tags normalize to null and concatenate as "null". Case is kept, so
        // "en-US" and "EN-US" give different keys. Example: text "Hi", source null, target " en_US
        // " gives "t|auto|en-US|Hi".
        String src = sourceTag == null ? "auto" : BcpLanguageTagMapper.normalize(sourceTag);
        String tgt = BcpLanguageTagMapper.normalize(targetTag);
        // Null text and empty text produce the same key.
        return "t|" + src + "|" + tgt + "|" + (text == null ? "" : text);
    }

    /** Builds a stable detection cache key from the request fields. */
    protected String detectionCacheKey(String text) {
        return "d|" + (text == null ? "" : text);
    }

    protected TextTranslationResult getCachedTranslation(String key) {
        synchronized (this.translationCache) {
            TextTranslationResult cached = this.translationCache.get(key);
            // Only successful results are stored, so rebuilding through success() keeps the
            // original status.
            if (cached == null) return null;
            // Mark as cached so callers can differentiate (without mutating the stored copy)
            return TextTranslationResult.success(cached.getTranslatedText(), cached.getOriginalText(),
                    cached.getResolvedSourceTag(), cached.getResolvedTargetTag(), true);
        }
    }

    protected void putCachedTranslation(String key, TextTranslationResult result) {
        // Failures are never cached, so a retry after an error reaches the backend again.
        if (result == null || !result.isSuccess()) return;
        synchronized (this.translationCache) {
            this.translationCache.put(key, result);
        }
    }

    protected Array<LanguageCandidate> getCachedDetectionCandidates(String key) {
        synchronized (this.detectionCache) {
            // Returns the stored array itself; mutating it changes the cached entry.
            return this.detectionCache.get(key);
        }
    }

    protected void putCachedDetectionCandidates(String key, Array<LanguageCandidate> candidates) {
        // Stored by reference, so later changes to the caller's array show up in the cache.
        if (candidates == null) return;
        synchronized (this.detectionCache) {
            this.detectionCache.put(key, candidates);
        }
    }

    /**
     * Applies a {@link TextLanguageDetectionRequest} filter (max candidates +
     * min confidence) to a raw candidate list. Returns a new array; the input
     * is not modified.
     */
    protected Array<LanguageCandidate> applyDetectionFilter(Array<LanguageCandidate> source,
                                                             int maxCandidates, float minConfidence) {
        Array<LanguageCandidate> result = new Array<LanguageCandidate>();
        if (source == null || source.size == 0) return result;
        // A non-positive maxCandidates means no limit. Input order is kept, so the first entries
        // win. Example: confidences 0.9, 0.4, 0.7, 0.6, 0.55 with max 3 and min 0.5 give 0.9, 0.7,
        // 0.6.
        int limit = maxCandidates <= 0 ? source.size : maxCandidates;
        for (int i = 0; i < source.size && result.size < limit; i++) {
            LanguageCandidate c = source.get(i);
            if (c == null) continue;
            // A confidence equal to minConfidence passes. Skipped and null entries do not count
            // toward the limit.
            if (c.getConfidence() < minConfidence) continue;
            result.add(c);
        }
        return result;
    }

    /**
     * Posts a result to the LibGDX main thread. Falls back to a direct call if
     * {@code Gdx.app} is not initialized.
     */
    protected <R> void postResult(final TextToolsCallback<R> callback, final R value) {
        if (callback == null) return;
        // Without Gdx.app the callback runs on the calling thread, before this method returns.
        if (Gdx.app == null) {
            callback.onResult(value);
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value);
            }
        });
    }

    @Override
    public void clearCaches() {
        // Each cache is cleared under its own lock, so the two are not cleared together as one
        // step.
        synchronized (this.translationCache) {
            this.translationCache.clear();
        }
        synchronized (this.detectionCache) {
            this.detectionCache.clear();
        }
    }

    /** Tiny access-ordered LRU cache built on LinkedHashMap. */
    private static final class LruCache<K, V> extends LinkedHashMap<K, V> {

        private final int maxSize;

        LruCache(int maxSize) {
            // The true argument selects access order: get() moves an entry to the tail, so reads
            // also change the map and need the lock.
            super(16, 0.75f, true);
            // With a requested size of 4, up to 16 entries are kept.
            this.maxSize = Math.max(16, maxSize);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            // LinkedHashMap calls this after each put. With the default of 256, inserting entry
            // 257 evicts the least recently accessed one.
            return size() > this.maxSize;
        }
    }
}
