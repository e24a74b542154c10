/*
 * Receives the outcome of a raw download: the data or an exception.
 */
package com.dralevia.engine.platform.cloudstorage;

public interface FirebaseCloudDataDownloadCallback<T> {
    void onDownloadComplete(T data, Exception exception);
}
