/*
 * Connects the engine's cloud-storage layer to Firebase Storage on Android and fetches the FCM
 * token. inject has to run first: it binds the storage client to the bucket that EngineGlobal
 * names, and dispose clears it again. Uploads and downloads go through a reference for the given
 * path. Upload results and the FCM token are posted to the libGDX render thread with
 * Gdx.app.postRunnable. Download results are handed to the callback directly from the Task
 * listener.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.platform.cloudstorage.CommonFirebaseCloud;
import com.dralevia.engine.platform.cloudstorage.FirebaseCloudDataDownloadCallback;
import com.dralevia.engine.platform.cloudstorage.FirebaseUploadDataCallback;
import com.dralevia.engine.utils.IStringCompletion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FirebaseCloudImpl extends CommonFirebaseCloud<AndroidLauncherWrapper> {
    private static final Logger log = LoggerFactory.getLogger(FirebaseCloudImpl.class);
    /**
     * Storage client bound to the configured bucket; it is null before inject and after dispose,
     * and the data methods read it.
     */
    private FirebaseStorage instance;


    public void inject(AndroidLauncherWrapper injectable) {
        instance = FirebaseStorage.getInstance(EngineGlobal.getFirebaseStorageBucket());
        FirebaseStorage.getInstance().setMaxDownloadRetryTimeMillis(5000);
        FirebaseStorage.getInstance().setMaxChunkUploadRetry(5000);
        FirebaseStorage.getInstance().setMaxOperationRetryTimeMillis(5000);
        FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(5000);
    }

    public void dispose() {
        instance = null;
    }

    @Override
    public void pushDataImpl(String path, byte[] data, FirebaseUploadDataCallback callback) {
        // putBytes sends the whole array as one task. On failure the listener prints the stack
        // trace. Both outcomes are posted to the render thread, so the callback runs there
        // alongside the rest of the game logic.
        instance.getReference(path).putBytes(data).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadComplete(false, e);
                    }
                });
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // On success the error argument is null.
                        callback.onUploadComplete(true, null);
                    }
                });
            }
        });
    }

    @Override
    public void getDataImpl(String path, FirebaseCloudDataDownloadCallback<byte[]> callback) {
        // getBytes caps the download at 5 * 1024 * 1024 = 5,242,880 bytes; a larger object fails
        // the task and reaches the callback as (null, exception).
        instance.getReference(path).getBytes(5 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // Called straight from the Task listener, without the postRunnable hop that upload
                // results take.
                callback.onDownloadComplete(bytes, null);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onDownloadComplete(null, e);
            }
        });
    }

    @Override
    public void getFcmToken(final IStringCompletion completion) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure the error is only logged and completion is not called.
            if (!task.isSuccessful()) {
                log.error("Fetching FCM token failed", task.getException());
                return;
            }

            String token = task.getResult();

            // completion runs only for a non-null token, and then on the render thread.
            if(token != null) {
                Gdx.app.postRunnable(() -> {
                    completion.run(token);
                });
            }
        });
    }
}
