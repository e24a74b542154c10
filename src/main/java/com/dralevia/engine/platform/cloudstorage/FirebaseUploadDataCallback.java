/*
 * Reports whether an upload succeeded, with any exception that occurred.
 */
package com.dralevia.engine.platform.cloudstorage;

public interface FirebaseUploadDataCallback {
    void onUploadComplete(boolean result, Exception exception);
}
