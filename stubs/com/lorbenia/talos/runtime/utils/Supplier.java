package com.lorbenia.talos.runtime.utils;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a value handed out on demand.
 */
public interface Supplier<T> {
	T get ();
}
