/*
 * Supplies a shared JSON layer over a platform's raw byte storage. Uploads serialize an object to
 * JSON, encode it as UTF-8 and hand the bytes to pushDataImpl. Downloads fetch bytes through
 * getDataImpl, then decode and parse them on the libGDX thread before calling back. Subclasses
 * provide only the byte-level transfer, and both entry points check the calling thread in debug
 * mode.
 */
package com.dralevia.engine.platform.cloudstorage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.threadutils.ThreadUtils;

import java.nio.charset.StandardCharsets;

public abstract class CommonFirebaseCloud<T> implements IFirebaseCloud<T> {

    Json json;

    public CommonFirebaseCloud() {
        this.json = new Json();
        // Lets JSON that carries fields the target class lacks still parse instead of failing.
        json.setIgnoreUnknownFields(true);
    }

    @Override
    public <S extends Object> void serializeZipAndPushData (String path, S data, FirebaseUploadDataCallback callback) {
        if (EngineGlobal.isDebugMode()) {
            ThreadUtils.gdxThreadSafetyCheck();
        }

        String serializedData = json.toJson(data);

        byte[] serializedDataBytes = serializedData.getBytes(StandardCharsets.UTF_8);
        pushDataImpl(path, serializedDataBytes, callback);

    }

    @Override
    public <S extends Object> void getUnzipAndDeserializeData (String path, Class<S> clazz,
                                                               FirebaseCloudDataDownloadWithStringCallback<S> callback) {
        if (EngineGlobal.isDebugMode()) {
            ThreadUtils.gdxThreadSafetyCheck();
        }

        getDataImpl(path, new FirebaseCloudDataDownloadCallback<byte[]>() {
            @Override
            public void onDownloadComplete (byte[] data, Exception exception) {
                // Without a libGDX application nothing can be posted, so the callback runs at once
                // on the current thread with no data and whatever exception arrived.
                if (Gdx.app == null) {
                    callback.onDownloadComplete(null, null, exception);
                    return;
                }
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run () {
                        // Decoding or parsing errors go to the callback instead of being thrown,
                        // and a null result with no exception yields a generic failure.
                        if (data != null) {
                            try {
                                String dataAsString = new String(data, StandardCharsets.UTF_8);

                                Object object = json.fromJson(clazz, dataAsString);
                                callback.onDownloadComplete((S) object, dataAsString, null);

                            } catch (Exception e) {
                                callback.onDownloadComplete(null, null, e);
                            }
                        } else if (exception != null) {
                            callback.onDownloadComplete(null, null, exception);
                        } else {
                            callback.onDownloadComplete(null, null, new Exception("Failure to get data"));
                        }
                    }
                });
            }
        });
    }
}
