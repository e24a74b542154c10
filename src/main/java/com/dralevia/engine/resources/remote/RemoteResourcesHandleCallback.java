/*
 * Callback contract for a remote resource download, covering start, finish, overall and per-file
 * byte progress, retries, the resulting file handles keyed by name, and failure.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.utils.ObjectMap;

public interface RemoteResourcesHandleCallback {
    void downloadStarted();
    void downloadFinished();
    void downloadProgressed(float progress);
    void retrying(String name, int tries);

    void onRawDownloadProgress(String name, String hash, long downloaded, long total);

    void retrievedFileHandles(ObjectMap<String, FileHandleAndHashWrapper> fileHandleAndHashWrapperObjectMap);
    void failed(String name);
}
