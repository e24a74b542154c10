/*
 * Asset loader that turns a set of identifiers into a RemoteResource. loadAsync asks the
 * RemoteResources in the parameters for file handles, using each identifier as both its remote and
 * local name. It then blocks its thread until the callback stores the result in a shared field.
 * loadSync moves that map into a new RemoteResource and clears the field for the next load.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

public class DynamicResourceDepLoader extends AsynchronousAssetLoader<RemoteResource, DynamicResourceDepLoader.ExternalResourceLoaderParam> {

    /**
     * The identifier set must be non-empty; category and remoteResources choose what is fetched
     * and from where.
     */
    public static class ExternalResourceLoaderParam extends AssetLoaderParameters<RemoteResource> {
        public ObjectSet<String> identifiersToLoad = new ObjectSet<>();
        public String category;
        public RemoteResources remoteResources;
    }

    /**
     * Written by the callback thread and read by the loading thread; it holds one load's result at
     * a time.
     */
    private ObjectMap<String, FileHandleAndHashWrapper> handles;

    private final Object lockObject = new Object();

    public DynamicResourceDepLoader (FileHandleResolver resolver) {
        super(resolver);
    }

    @Override public void loadAsync (AssetManager manager, String fileName, FileHandle file, ExternalResourceLoaderParam parameter) {
        ObjectSet<String> identifiersToLoad = parameter.identifiersToLoad;
        if(identifiersToLoad.isEmpty()) {
            throw new GdxRuntimeException("Must have some identifiers");
        }

        Array<IdentifierVersionWrapper> identifierVersionWrappers = new Array<>();

        for (String s : identifiersToLoad) {
            // Using the same string for both names stores each file under its remote identifier.
            identifierVersionWrappers.add(new IdentifierVersionWrapper(s, s));
        }

        final Thread thread = Thread.currentThread();
        // A null config passes no retry settings; only retrievedFileHandles is acted on and the
        // other callbacks do nothing.
        parameter.remoteResources.getFileHandlesForIdentifiers(null, identifierVersionWrappers, parameter.category, new RemoteResourcesHandleCallback() {
            @Override public void downloadStarted () {

            }

            @Override public void onRawDownloadProgress (String url, String tempPath, long read, long size) {

            }

            @Override
            public void retrievedFileHandles (ObjectMap<String, FileHandleAndHashWrapper> remoteResources) {
                handles = remoteResources;

                synchronized (lockObject) {
                    // If the callback runs synchronously on the loading thread, handles is already
                    // set before the wait block, so no notify is needed.
                    if(Thread.currentThread() != thread)
                        lockObject.notify();
                }
            }

            @Override public void downloadProgressed (float v) {

            }

            @Override public void failed (String reason) {

            }

            @Override public void downloadFinished () {

            }

            @Override public void retrying (String identifier, int retries) {

            }

        });

        // wait for the handles to be retrieved on another thread
        synchronized (lockObject) {
            // Checking under the lock covers a callback that already finished, so the thread never
            // waits for a notify that has already happened.
            if(handles == null) {
                try {
                    lockObject.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override public RemoteResource loadSync (AssetManager manager, String fileName, FileHandle file, ExternalResourceLoaderParam parameter) {
        ObjectMap<String, FileHandleAndHashWrapper> handles = this.handles;
        // Clearing is required because the next loadAsync waits only while handles is null.
        this.handles = null;

        RemoteResource remoteResource = new RemoteResource();
        remoteResource.getResources().putAll(handles);

        return remoteResource;
    }

    @Override public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, ExternalResourceLoaderParam parameter) {
        // No dependent assets; everything comes from the remote call.
        return null;
    }
}
