/*
 * Downloads fight location data through the engine's DefaultRemoteResources and lays it out under
 * local "resourcesDownloads/". startDownloadingLocationData looks up the location's download
 * groups and requests each group separately. A per-group callback unzips archives where the group
 * asks for it, writes hash sidecar files, and reports progress, completion, failure and retries
 * into one shared DownloadState, which drives the caller's DownloadCallback. The folder getters
 * point at the unzipped output under fight-data and fight-talos.
 */
package com.dralevia.zombieoutpost.resources.fight;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.resources.remote.FileHandleAndHashWrapper;
import com.dralevia.engine.resources.remote.RemoteResourcesDownloadConfig;
import com.dralevia.engine.resources.remote.RemoteResourcesHandleCallback;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadState;
import com.dralevia.zombieoutpost.resources.ResourceCategory;

import java.util.Iterator;

public class FightRemoteResourcesProvider extends FightResourceProvider {
    @Override
    public void startDownloadingLocationData(FightLocationModel modelToLoad, DownloadCallback locationDownloadCallbacks, boolean noRetry) {
        Array<DownloadGroup> downloadGroups = getLocationDownloadGroups(modelToLoad);

        downloadDataWithCallback(locationDownloadCallbacks, downloadGroups, noRetry);
    }

    @Override
    protected FileHandle getBaseLocationFolder() {
        // All remote paths below are relative to Gdx local storage.
        return Gdx.files.local("resourcesDownloads/");
    }

    @Override
    public FileHandle getFightLocationFolder(FightLocationModel locationModel) {
        return getBaseLocationFolder().child("fight-data").child("unzipped").child(locationModel.getLocationIdentifier());
    }

    @Override
    public FileHandle getLocationFightsDataHandle(FightLocationModel locationModel) {
        // fights.json sits directly in the unzipped location folder, with no "data" subfolder.
        FileHandle entryFile = getFightLocationFolder(locationModel).child("fights.json");
        return entryFile;
    }

    @Override
    protected FileHandle getGlobalFolder() {
        // Overrides the base class's "global" subfolder with the folder named by the FIGHT_GLOBAL
        // category identifier.
        return getBaseLocationFolder().child(ResourceCategory.FIGHT_GLOBAL.stringIdentifier);
    }

    @Override
    protected FileHandle getTalosFolder(FightLocationModel locationModel) {
        return getBaseLocationFolder().child("fight-talos").child("unzipped").child(locationModel.getLocationIdentifier());
    }

    /**
     * Starts one request per group without waiting on any of them; each request reports back by
     * its group index to the single DownloadState shared by all callbacks.
     */
    private static void downloadDataWithCallback(DownloadCallback locationDownloadCallbacks, Array<DownloadGroup> downloadGroups, boolean noRetry) {
        DefaultRemoteResources defaultRemoteResources = API.get(DefaultRemoteResources.class);

        DownloadState downloadState = new DownloadState(locationDownloadCallbacks, downloadGroups);

        for(int i = 0; i < downloadGroups.size; i++) {

            DownloadGroup downloadGroup = downloadGroups.get(i);
            // The category's string identifier is passed as the header string for the request.
            String headerString = downloadGroup.category.stringIdentifier;
            // A null config leaves retries to DefaultRemoteResources' own defaults, while noRetry
            // builds a config with a retry count of zero.
            RemoteResourcesDownloadConfig config = null;

            if (noRetry) {
                config = new RemoteResourcesDownloadConfig();
                config.setRetryCount(0);
            }

            // Copy of the loop index so the anonymous callback can capture it; DownloadState uses
            // it to tell the groups apart.
            int finalI = i;
            defaultRemoteResources.getFileHandlesForIdentifiers(config ,downloadGroup.getDownloadIdentifiers(),headerString, new RemoteResourcesHandleCallback() {
                @Override
                public void downloadStarted() {
                }

                @Override
                public void downloadFinished() {
                }

                @Override
                public void downloadProgressed(float v) {
                    downloadState.progressed(finalI, v);
                }

                @Override
                public void retrievedFileHandles(ObjectMap<String, FileHandleAndHashWrapper> fileHandles) {
                    // Each retrieved archive that exists is extracted into an "unzipped" folder
                    // beside it, then the archive is deleted.
                    if (downloadGroup.needsUnzip) {
                        Iterator<ObjectMap.Entry<String, FileHandleAndHashWrapper>> iterator = fileHandles.iterator();
                        while(iterator.hasNext()) {
                            ObjectMap.Entry<String, FileHandleAndHashWrapper> entry = iterator.next();
                            FileHandle fileHandle = entry.value.fileHandle;
                            if (fileHandle.exists()) {
                                ZipUtils.unzip(fileHandle, fileHandle.parent().child("unzipped"));
                                fileHandle.delete();
                            }
                        }
                    }
                    // Writes <name>.hash next to each retrieved file that still exists and came
                    // with a non-null hash, overwriting any earlier one.
                    Iterator<ObjectMap.Entry<String, FileHandleAndHashWrapper>> iterator = fileHandles.iterator();
                    while(iterator.hasNext()) {
                        ObjectMap.Entry<String, FileHandleAndHashWrapper> entry = iterator.next();
                        FileHandle fileHandle = entry.value.fileHandle;
                        if (fileHandle.exists() && entry.value.hash != null) {
                            FileHandle hashFileHandle = fileHandle.parent().child(fileHandle.name() + ".hash");
                            hashFileHandle.writeString(entry.value.hash, false);
                        }
                    }

                    // Progress is forced to 1.0 before completed so the group's share reads full
                    // even if no final downloadProgressed arrived.
                    downloadState.progressed(finalI, 1.0f);
                    downloadState.completed(finalI);
                }

                @Override
                public void failed(String identifier) {
                    downloadState.failed(finalI, identifier);
                }

                @Override
                public void retrying(String identifier, int totalTries) {
                    downloadState.retrying(finalI, totalTries);
                }

                @Override
                public void onRawDownloadProgress(String identifier, String headerString, long bytesDownloaded, long bytesTotal) {
                    // Byte-level progress is keyed by identifier and header rather than by group
                    // index.
                    downloadState.updateRawDownload(identifier, headerString, bytesDownloaded, bytesTotal);
                }
            });
        }
    }
}
