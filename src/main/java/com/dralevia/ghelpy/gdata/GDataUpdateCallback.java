/*
 * Receives handleResponse's outcome: no changes, or a payload with decompressed data.
 */
package com.dralevia.ghelpy.gdata;

public interface GDataUpdateCallback {
    void noChanges();
    void update(String payload, String data);
}
