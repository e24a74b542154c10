/*
 * Declares a platform's Firebase cloud storage: byte-level push and fetch primitives, typed JSON
 * upload and download built on them, and an FCM token lookup delivered through a completion.
 */
package com.dralevia.engine.platform.cloudstorage;

import com.dralevia.engine.platform.LauncherInjectable;
import com.dralevia.engine.utils.IStringCompletion;

public interface IFirebaseCloud<T> extends LauncherInjectable<T> {
    <S extends Object> void serializeZipAndPushData (String path, S data, FirebaseUploadDataCallback callback);
    /**
     * Raw byte transfer that each platform implements.
     */
    void pushDataImpl (String path, byte[] dataBytes, FirebaseUploadDataCallback callback);

    <S extends Object> void getUnzipAndDeserializeData (String path, Class<S> clazz,
                                                        FirebaseCloudDataDownloadWithStringCallback<S> callback);

    void getDataImpl (String path, FirebaseCloudDataDownloadCallback<byte[]> callback);

    void getFcmToken (IStringCompletion completion);
}
