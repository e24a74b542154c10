/*
 * Delivers a parsed download with the JSON text it came from, or an exception.
 */
package com.dralevia.engine.platform.cloudstorage;

public interface FirebaseCloudDataDownloadWithStringCallback<T> {
    void onDownloadComplete(T data, String stringData, Exception exception);
}
