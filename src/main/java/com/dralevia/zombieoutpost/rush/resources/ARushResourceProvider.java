/*
 * Downloads and injects the resources a rush event needs for one download type. Subclasses say
 * which download groups belong to a type and where local files live. startDownload fetches those
 * groups, or skips fetching when isLocal is true, then calls inject to load atlases, Talos
 * projects, localization bundles and sound banks into engine modules. Progress, injection results
 * and failures go to an optional controller set through injectController, and every controller
 * call checks it for null. Completion and failure callbacks are moved onto the render thread with
 * Gdx.app.postRunnable before they touch the controller, the caller's promise or injected
 * resources.
 */
package com.dralevia.zombieoutpost.rush.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.resources.remote.FileHandleAndHashWrapper;
import com.dralevia.engine.resources.remote.RemoteResourcesHandleCallback;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadState;
import com.dralevia.zombieoutpost.resources.ResourceCategory;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.IRushSaveState;
import com.dralevia.zombieoutpost.rush.RushLoadingStateProgressType;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ARushResourceProvider<T extends ARushModel> {

    private static final Logger log = LoggerFactory.getLogger(ARushResourceProvider.class);
    static int id = 0;
    @Getter
    private final T model;

    /**
     * Null until injectController is called and again after dispose, which is why each use checks
     * it first.
     */
    private ARushController<T, ?, ?> controller;

    /**
     * Set only by dispose and read in the completion runnable, so a download that finishes after
     * disposal completes its promise without injecting anything.
     */
    private boolean disposed = false;

    public ARushResourceProvider(T model) {
        this.model = model;
    }

    /**
     * Called once when a download starts and again inside inject, so each step works on the groups
     * returned at the time of its own call.
     */
    public abstract Array<DownloadGroup> getDownloadGroupsForType(RushResourceDownloadType stateType, T model);

    /**
     * Registers the loading state with the controller before any download, so later progress
     * updates have a state to update. The promise is failed only when the download itself fails.
     * After a completed download the promise is completed in every branch: injection succeeded,
     * injection failed, inject threw, or the provider was disposed. The controller sees INJECTED
     * or FAILED to match.
     */
    public void startDownload(RushResourceDownloadType stateType, GdxPromise<Void> promise) {
        Array<DownloadGroup> groups = getDownloadGroupsForType(stateType, model);

        id++;

        if (controller != null) {
            controller.addRushLoadingState(stateType);
        }
        downloadRemoteImpl(groups, new DownloadCallback() {
            @Override
            public void onComplete() {
                // Deferred to the render thread, where the texture loading done by inject can run.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            // The catch covers exceptions thrown synchronously while inject runs,
                            // such as a missing atlas file. Failures reported through the returned
                            // promise go to the OnError branch instead.
                            try {
                            inject(stateType).then(new GdxPromise.OnSuccess<Void>() {
                                @Override
                                public void onSuccess(Void parameter) {
                                    // Reporting is queued on the render thread again, so the
                                    // controller update and the promise completion happen there
                                    // together.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (controller != null) {
                                                controller.completeRushLoadingDownload(stateType, RushLoadingStateProgressType.INJECTED);
                                            }
                                            promise.complete(null);
                                        }
                                    });
                                }
                            }, new GdxPromise.OnError() {
                                @Override
                                public void onError(Throwable error) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (controller != null) {
                                                controller.completeRushLoadingDownload(stateType, RushLoadingStateProgressType.FAILED);
                                            }
                                            promise.complete(null);
                                        }
                                    });
                                }
                            });
                            } catch (RuntimeException e) {
                                log.error("Failed to inject {}", stateType, e);
                                if (controller != null) {
                                    controller.completeRushLoadingDownload(stateType, RushLoadingStateProgressType.FAILED);
                                }
                                promise.complete(null);
                            }
                        } else {
                            promise.complete(null);
                        }
                    }
                });
            }

            @Override
            public void downloadMessageCallback(int currentlyDownloaded, int totalToDownload) {
                // Forwarded as is without postRunnable, so the controller receives it on whatever
                // thread the callback runs on.
                if (controller != null) {
                    controller.updateRushLoadingState(stateType, RushLoadingStateProgressType.DOWNLOADING, currentlyDownloaded, totalToDownload);
                }
            }

            @Override
            public void retrying(int timesRetried) {

            }

            @Override
            public void failed(String message) {
                // The promise is failed here whether or not the provider was disposed. The message
                // joins the type and the reason, for example "Failed to download X Hash check
                // failed for file y.zip".
                Gdx.app.postRunnable(() -> {
                    if (controller != null) {
                        controller.failed(stateType);
                    }
                    promise.fail(new Exception("Failed to download " + stateType + " " + message));
                });
            }
        });
    }

    /**
     * True when resources come from a local location. Then nothing is downloaded, and paths come
     * from mapCategoryAndIdentifierToLocalFileHandle.
     */
    protected abstract boolean isLocal();

    protected abstract FileHandle mapCategoryAndIdentifierToLocalFileHandle(String identifier, ResourceCategory resourceCategory);


    protected FileHandle mapCategoryAndIdentifierToFileHandle(String identifier, DownloadGroup downloadGroup) {
        return mapCategoryAndIdentifierToFileHandle(identifier, downloadGroup.category, downloadGroup.needsUnzip);
    }

    /**
     * Remote resources live under the local resourcesDownloads folder, with one subfolder per
     * category. Groups that need unzipping are read from an unzipped subfolder. For example,
     * category identifier ui, identifier pack1 and needsUnzip true give
     * resourcesDownloads/ui/unzipped/pack1.
     */
    protected FileHandle mapCategoryAndIdentifierToFileHandle(String identifier, ResourceCategory resourceCategory, boolean needsUnzip) {
        if (isLocal()) {
            return mapCategoryAndIdentifierToLocalFileHandle(identifier, resourceCategory);
        } else {
            FileHandle resourcesBase = Gdx.files.local("resourcesDownloads/").child(resourceCategory.stringIdentifier);

            if (needsUnzip) {
                return resourcesBase.child("unzipped").child(identifier);
            } else {
                return resourcesBase.child(identifier);
            }
        }
    }

    /**
     * Injects every group of the type synchronously, choosing the injector by category type; a
     * type without a case here is ignored. The promise is completed in a posted runnable rather
     * than before returning, so callbacks attached with then run after this call returns. An
     * exception from any injector propagates to the caller instead of failing the promise.
     */
    public GdxPromise<Void> inject(RushResourceDownloadType stateType) {
        GdxPromise<Void> promise = new GdxPromise<>();

        Array<DownloadGroup> groups = getDownloadGroupsForType(stateType, model);

        for (DownloadGroup groupEnum : groups) {
            switch (groupEnum.category.getType()) {
                case UI -> {
                    injectUI(groupEnum);
                }
                case TALOS -> {
                    for(String identifier : groupEnum.identifiers) {
                        FileHandle fileHandle = mapCategoryAndIdentifierToFileHandle(identifier, groupEnum);
                        API.get(Resources.class).loadAndInjectTalosProject(fileHandle, identifier);
                    }
                }
                case LOCALIZATION -> {
                    Localization localizationModule = API.get(Localization.class);

                    for(String identifier : groupEnum.identifiers) {
                        FileHandle fileHandle = mapCategoryAndIdentifierToFileHandle(identifier, groupEnum);

                        // When a combined subfolder exists, it is injected in place of the
                        // identifier folder itself.
                        FileHandle combined = fileHandle.child("combined");
                        if (combined.exists()) {
                            fileHandle = combined;
                        }
                        injectBundle(localizationModule, fileHandle);
                    }
                }
                case SOUNDBANKS -> {
                    for(String identifier : groupEnum.identifiers) {
                        FileHandle fileHandle = mapCategoryAndIdentifierToFileHandle(identifier, groupEnum);
                        API.get(AudioController.class).injectAudioBankFromSoundbanksDir(fileHandle);
                    }
                }
            }
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                promise.complete(null);
            }
        });

        return promise;
    }

    /**
     * Subclasses may override this to change bundle injection; the default passes the folder to
     * Localization.
     */
    protected void injectBundle(Localization localizationModule, FileHandle fileHandle) {
        localizationModule.injectIntoBundle(fileHandle);
    }

    /**
     * Each UI identifier maps to a folder that holds uiatlas.atlas. Constructing the TextureAtlas
     * loads its page textures before the atlas is handed to Resources.
     */
    protected void injectUI(DownloadGroup groupEnum) {
        for(String identifier : groupEnum.identifiers) {
            FileHandle atlasHandle = mapCategoryAndIdentifierToFileHandle(identifier, groupEnum);
            atlasHandle = atlasHandle.child("uiatlas.atlas");
            TextureAtlas atlas = new TextureAtlas(atlasHandle);

            API.get(Resources.class).injectAtlas(atlas);
        }
    }

    /**
     * Running downloads are not cancelled. Clearing the controller stops later state updates, and
     * the flag makes a completed download skip injection.
     */
    public void dispose() {
        this.controller = null;
        this.disposed = true;
    }

    /**
     * Starts one request per group and tracks all of them in a single DownloadState built with the
     * callback, reporting progress, completion and failure by group index. In local mode
     * onComplete is called synchronously, before this method returns.
     */
    private void downloadRemoteImpl(Array<DownloadGroup> downloadGroups, DownloadCallback downloadCallback) {
        if (isLocal()) {
            // basically stub via callback
            downloadCallback.onComplete();
            return;
        }

        DefaultRemoteResources remoteResources = API.get(DefaultRemoteResources.class);

        DownloadState multiGroupState = new DownloadState(downloadCallback, downloadGroups);

        for (int i = 0; i < downloadGroups.size; i++) {
            DownloadGroup downloadGroup = downloadGroups.get(i);
            String category = downloadGroup.category.stringIdentifier;

            final int index = i;
            // index is captured per iteration, so each callback reports against its own group's
            // slot.
            remoteResources.getFileHandlesForIdentifiers(null, downloadGroup.getDownloadIdentifiers(), category, new RemoteResourcesHandleCallback() {
                @Override
                public void retrievedFileHandles(ObjectMap<String, FileHandleAndHashWrapper> fileHandles) {
                    // Each existing archive is checked against its expected MD5 before unzipping.
                    // A mismatch, a null expected hash, or a hashing error deletes the file and
                    // fails the group. The return then skips the remaining entries, the hash
                    // saving and the completion below.
                    if (downloadGroup.needsUnzip) {
                        // unzip files
                        for(ObjectMap.Entry<String, FileHandleAndHashWrapper> entry : fileHandles) {
                            FileHandle fileHandle = entry.value.fileHandle;
                            if (fileHandle.exists()) {
                                boolean hashMatches = false;
                                try {
                                    String s = ZipUtils.generateMD5HashFromFile(fileHandle);
                                    if (s.equals(entry.value.hash)) {
                                        hashMatches = true;
                                    } else {
                                        log.error("Hash mismatch for file {} {}", fileHandle.name(), fileHandle.path());
                                    }
                                } catch (IOException | NoSuchAlgorithmException e) {
                                    // failed hash check
                                    log.error("Failed hash check for file {} {}", fileHandle.name(), fileHandle.path(), e);
                                }
                                if (!hashMatches) {
                                    fileHandle.delete();
                                    multiGroupState.failed(index, "Hash check failed for file " + fileHandle.name());
                                    return;
                                }
                                // Extracts into an unzipped folder beside the archive and then
                                // deletes the archive, so the archive no longer exists when hashes
                                // are saved below.
                                ZipUtils.unzip(fileHandle, fileHandle.parent().child("unzipped"));
                                fileHandle.delete();
                            }
                        }
                    }

                    //save hashes locally
                    for(ObjectMap.Entry<String, FileHandleAndHashWrapper> entry : fileHandles) {
                        FileHandle fileHandle = entry.value.fileHandle;
                        if (fileHandle.exists() && entry.value.hash != null) {
                            FileHandle hashFile = fileHandle.parent().child(fileHandle.name() + ".hash");
                            hashFile.writeString(entry.value.hash, false);
                        }
                    }

                    // Progress is set to full before the group is marked complete, so the group
                    // reports 1.0 even if no progress event arrived.
                    multiGroupState.progressed(index, 1f);
                    multiGroupState.completed(index);
                }

                @Override
                public void downloadProgressed(float downloadProgress) {
                    multiGroupState.progressed(index, downloadProgress);
                }

                @Override
                public void onRawDownloadProgress(String group, String fileName, long bytesCompleted, long bytesTotal) {
                    multiGroupState.updateRawDownload(group, fileName, bytesCompleted, bytesTotal);
                }

                @Override
                public void retrying(String fileName, int times) {
                    // noop
                }

                @Override
                public void downloadStarted() {
                    // noop
                }

                @Override
                public void downloadFinished() {
                    // noop
                }

                @Override
                public void failed(String message) {
                    multiGroupState.failed(index, message);
                }
            });
        }


    }

    /**
     * Detects a run from build output by looking for Gradle or IntelliJ class-output folders on
     * the classpath, with either path separator.
     */
    protected static boolean isRunningFromIDE() {
        String cp = System.getProperty("java.class.path");
        return cp.contains("/build/classes/")
                || cp.contains("/out/production/")
                || cp.contains("\\build\\classes\\")
                || cp.contains("\\out\\production\\");
    }

    /**
     * Outside the IDE the path is relative to local storage. In the IDE the working directory must
     * be either an assets folder, whose parent is then used, or the project folder with one fixed
     * name. Any other directory throws a GdxRuntimeException.
     */
    public static FileHandle getUsualBaseFolder(String pathPart) {
        if (ARushResourceProvider.isRunningFromIDE()) {
            File file = Gdx.files.local("").file();

            if (file.isDirectory() && file.getName().equals("assets"))
                file = file.getParentFile();
            else if (!file.isDirectory() || !file.getName().equals("idle-outpost"))
                throw new GdxRuntimeException("Nah");

            return new FileHandle(file).child(pathPart);
        } else {
            return Gdx.files.local(pathPart);
        }
    }



    /**
     * Sets the controller that receives loading-state updates. Call this before startDownload,
     * because addRushLoadingState is sent only if a controller is already set.
     */
    public <R extends ARushResourceProvider<T>, T extends ARushModel, S extends IRushSaveState> void injectController(ARushController controller) {
        this.controller = controller;
    }
}
