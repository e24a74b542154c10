package com.dralevia.engine.platform.text;

/**
 * Generic single-shot callback invoked once an asynchronous
 * {@link ITextTools} call finishes.
 *
 * @param <T> the result type (e.g. {@link TextTranslationResult})
 */
public interface TextToolsCallback<T> {
    /**
     * BaseTextTools.postResult calls this on the LibGDX main thread when Gdx.app exists.
     */
    void onResult(T result);
}
