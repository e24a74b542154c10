/*
 * Tells the caller that fetched config was stored, or why the fetch failed.
 */
package com.dralevia.ghelpy.gconfig;

public interface GConfigCallback {
    void onFetched();

    void onFailure(String message);
}
