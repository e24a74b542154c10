/*
 * Downloads the resource bundles for an ASM LTE event through DefaultRemoteResources and loads the
 * unpacked content into engine services: Talos projects, the UI atlas, localization bundles and
 * audio banks. Each entry point first builds an Array of DownloadGroup entries from the model's
 * map, balance and rewards names. Download paths pass that array to downloadDataWithCallback,
 * which unzips archives into a sibling "unzipped" folder and writes ".hash" files. Inject paths
 * walk the same array through injectResourceIntoEngine. A per-call DownloadState merges the
 * per-group progress, failures and completion into one DownloadCallback, and the path getters
 * point into the local "resourcesDownloads/" tree that these downloads fill.
 */
package com.dralevia.zombieoutpost.resources.asm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectLongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.resources.ZipUtils;
import com.dralevia.engine.resources.remote.DefaultRemoteResources;
import com.dralevia.engine.resources.remote.FileHandleAndHashWrapper;
import com.dralevia.engine.resources.remote.RemoteResourcesHandleCallback;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.zombieoutpost.events.awesome.ASMPreviewDataLoadedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMResourcesDataLoadedEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.ResourceCategory;

/**
 * Has no fields of its own, so all download bookkeeping lives in the DownloadState built for each
 * call.
 */
public class ASMRemoteResourceProvider implements IASMResourceProvider {

    /**
     * Requests four groups for the model's map: localization, global data (balance plus rewards),
     * preview and UI. When callback is null, a built-in callback ignores progress and failures; on
     * completion it posts to the render thread, injects the four groups and fires
     * ASMPreviewDataLoadedEvent. When the caller supplies a callback, nothing is injected or fired
     * here.
     */
    @Override
    public void loadPreviewData(ASMLteSystem.AsmLteModel model, DownloadCallback callback) {
        Array<DownloadGroup> downloadGroups = new Array<>();

        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_LOCALIZATION, true, model.getMapName()));

        // GLOBAL_DATA is the only group here built with false as its flag, and it carries two
        // identifiers. getBalanceHandle and getRewardsHandle read them directly from
        // "resourcesDownloads/globaldata", with no unzipped folder.
        downloadGroups.add(new DownloadGroup(ResourceCategory.GLOBAL_DATA, false, model.getBalanceName(), model.getRewards()));

        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_PREVIEW, true, model.getMapName()));
        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_UI, true, model.getMapName()));


        if (callback == null) {
            downloadDataWithCallback(new DownloadCallback() {
                @Override
                public void onProgress(float progress) {

                }

                @Override
                public void retrying(int retryCount) {

                }

                @Override
                public void failed(String message) {

                }

                @Override
                public void downloadMessageCallback(float progress, String message) {

                }

                @Override
                public void onComplete() {
                    // Injection runs on the libGDX render thread because the ASM_UI case builds a
                    // TextureAtlas, which loads GL textures.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            injectResourcesIntoEngine(downloadGroups);
                            ASMPreviewDataLoadedEvent asmPreviewDataLoadedEvent = API.get(EventModule.class).obtainFreeEvent(ASMPreviewDataLoadedEvent.class);
                            API.get(EventModule.class).fireEvent(asmPreviewDataLoadedEvent);
                        }
                    });
                }
            }, downloadGroups);

        } else {
            downloadDataWithCallback(callback, downloadGroups);
        }

    }

    /**
     * Injects the same four groups as loadPreviewData, synchronously and with no download and no
     * event. The files must already be unpacked on disk, and the call must run on the render
     * thread because of the atlas.
     */
    @Override
    public void injectPreviewData(ASMLteSystem.AsmLteModel model) {
        Array<DownloadGroup> downloadGroups = new Array<>();

        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_LOCALIZATION, true, model.getMapName()));

        downloadGroups.add(new DownloadGroup(ResourceCategory.GLOBAL_DATA, false, model.getBalanceName(), model.getRewards()));

        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_PREVIEW, true, model.getMapName()));
        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_UI, true, model.getMapName()));
        injectResourcesIntoEngine(downloadGroups);
    }

    /**
     * Injects the groups in array order, so for the preview set localization is loaded before the
     * UI atlas.
     */
    private static void injectResourcesIntoEngine(Array<DownloadGroup> downloadGroups) {
        for (DownloadGroup downloadGroup : downloadGroups) {
            injectResourceIntoEngine(downloadGroup);
        }
    }

    /**
     * Every case that loads something resolves resourcesDownloads/<category
     * stringIdentifier>/unzipped/<identifier>. ASM_DATA, GLOBAL_DATA and ASM_PREVIEW load nothing
     * here; they are read later through the path getters.
     */
    private static void injectResourceIntoEngine(DownloadGroup downloadGroup) {
        switch (downloadGroup.category) {
            case ASM_TALOS -> {
                for (String id : downloadGroup.identifiers) {
                    FileHandle catDir = Gdx.files.local("resourcesDownloads/")
                        .child(downloadGroup.category.stringIdentifier)
                        .child("unzipped");
                    FileHandle projectHandle = catDir.child(id);
                    API.get(Resources.class).loadAndInjectTalosProject(projectHandle, id);
                }
            }
            case ASM_DATA -> {
                // nothing to inject for this category
            }
            case GLOBAL_DATA -> {
                // nothing to inject for this category
            }
            case ASM_UI -> {
                for (String id : downloadGroup.identifiers) {
                    FileHandle catDir = Gdx.files.local("resourcesDownloads/")
                        .child(downloadGroup.category.stringIdentifier)
                        .child("unzipped");
                    // Each unzipped UI folder must contain "uiatlas.atlas"; the TextureAtlas
                    // constructor fails if it or its page images are missing.
                    FileHandle atlas = catDir.child(id).child("uiatlas.atlas");
                    TextureAtlas textureAtlas = new TextureAtlas(atlas);
                    API.get(Resources.class).injectASMAtlas(textureAtlas);
                }
            }
            case ASM_LOCALIZATION -> {
                Localization localization = API.get(Localization.class);

                for (String id : downloadGroup.identifiers) {
                    // The file named "combined" inside the identifier's folder is what gets merged
                    // into the localization bundle.
                    FileHandle locFile = Gdx.files.local("resourcesDownloads/").child(downloadGroup.category.stringIdentifier).child("unzipped").child(id).child("combined");
                    localization.injectIntoBundle(locFile);
                }
            }
            case ASM_PREVIEW -> {
                // nothing to inject for this category
            }
            case ASM_SOUNDBANKS -> {
                for (String id : downloadGroup.identifiers) {
                    FileHandle catDir = Gdx.files.local("resourcesDownloads/")
                        .child(downloadGroup.category.stringIdentifier)
                        .child("unzipped");
                    FileHandle soundbanksHandle = catDir.child(id);
                    API.get(AudioController.class).injectAudioBankFromSoundbanksDir(soundbanksHandle);
                }
            }
        }
    }

    /**
     * Injects the groups chosen by includePreview before firing any event, so listeners see the
     * data already loaded. The preview event fires only when preview groups were included;
     * ASMResourcesDataLoadedEvent always fires.
     */
    @Override
    public void injectAllData(ASMLteSystem.AsmLteModel model, boolean includePreview) {
        Array<DownloadGroup> downloadGroups = getDownloadGroups(model, includePreview);
        injectResourcesIntoEngine(downloadGroups);

        if(includePreview) {
            ASMPreviewDataLoadedEvent asmPreviewDataLoadedEvent = API.get(EventModule.class).obtainFreeEvent(ASMPreviewDataLoadedEvent.class);
            API.get(EventModule.class).fireEvent(asmPreviewDataLoadedEvent);
        }

        ASMResourcesDataLoadedEvent asmResourcesDataLoadedEvent = API.get(EventModule.class).obtainFreeEvent(ASMResourcesDataLoadedEvent.class);
        API.get(EventModule.class).fireEvent(asmResourcesDataLoadedEvent);
    }

    /**
     * Checks all seven groups, preview ones included, whatever the caller plans to inject. It
     * returns false at the first group without a hash and downloads nothing.
     */
    @Override
    public boolean lteResourcesAreAllReadyToPlay(ASMLteSystem.AsmLteModel model) {
        Array<DownloadGroup> downloadGroups = getDownloadGroups(model, true);
        for (DownloadGroup downloadGroup : downloadGroups) {
            if (!downloadGroup.hasHash()) {
                return false;
            }
        }
        return true;
    }

    /**
     * With includePreview the array holds seven groups: the four preview groups first, then
     * ASM_DATA, ASM_TALOS and ASM_SOUNDBANKS. Without it, the array holds only those last three.
     * ASM_SOUNDBANKS is the only group built with an extra true flag.
     */
    private static Array<DownloadGroup> getDownloadGroups(ASMLteSystem.AsmLteModel model, boolean includePreview) {
        Array<DownloadGroup> downloadGroups = new Array<>();

        if(includePreview) {
            downloadGroups.add(new DownloadGroup(ResourceCategory.GLOBAL_DATA, false, model.getBalanceName(), model.getRewards()));
            downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_PREVIEW, true, model.getMapName()));

            downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_LOCALIZATION, true, model.getMapName()));
            downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_UI, true, model.getMapName()));
        }


        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_DATA, true, model.getMapName()));
        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_TALOS, true, model.getMapName()));

        downloadGroups.add(new DownloadGroup(ResourceCategory.ASM_SOUNDBANKS, true, true, model.getMapName()));
        return downloadGroups;
    }

    /**
     * Passes the callback through as given, without the null fallback that loadPreviewData has,
     * and injects nothing; injecting is left to a later injectAllData call.
     */
    @Override
    public void checkAndDownloadAllBackground(ASMLteSystem.AsmLteModel model, boolean includePreview, DownloadCallback callback) {
        Array<DownloadGroup> downloadGroups = getDownloadGroups(model, includePreview);

        downloadDataWithCallback(callback, downloadGroups);
    }

    /**
     * For map name "m1" this gives resourcesDownloads/asm-data/unzipped/m1; the folder name is
     * written here as a literal rather than taken from the category.
     */
    private FileHandle getMapDataFolder(ASMLteSystem.AsmLteModel model) {
        FileHandle resourcesDir = Gdx.files.local("resourcesDownloads/");
        FileHandle dataDir = resourcesDir.child("asm-data").child("unzipped");
        return dataDir.child(model.getMapName());
    }

    /**
     * Global data is read straight from the category folder, without an "unzipped" level, matching
     * its download group.
     */
    private FileHandle getGlobalDataFolder() {
        FileHandle resourcesDir = Gdx.files.local("resourcesDownloads/");
        return resourcesDir.child("globaldata");
    }

    @Override
    public FileHandle getBalanceHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle globalDataDir = getGlobalDataFolder();

        return globalDataDir.child(model.getBalanceName());
    }

    @Override
    public FileHandle getRewardsHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle globalDataDir = getGlobalDataFolder();

        return globalDataDir.child(model.getRewards());
    }

    /**
     * The map file is named after the map inside its own folder, e.g. "m1" resolves to
     * .../asm-data/unzipped/m1/m1.xml.
     */
    @Override
    public FileHandle getMapHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDir = getMapDataFolder(model);
        return mapDir.child(model.getMapName() + ".xml");
    }

    @Override
    public FileHandle getCharactersHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDir = getMapDataFolder(model);
        return mapDir.child("characters.xml");
    }

    @Override
    public FileHandle getSurvivorsHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDir = getMapDataFolder(model);
        return mapDir.child("survivors.xml");
    }

    /**
     * Returns only the folder for the map; callers pick the files inside it themselves.
     */
    @Override
    public FileHandle getPreviewDir(ASMLteSystem.AsmLteModel model) {
        FileHandle resourcesDir = Gdx.files.local("resourcesDownloads/");
        return resourcesDir.child("asm-preview").child("unzipped").child(model.getMapName());
    }

    /**
     * Issues one request per group, back to back, with one shared DownloadState. Each anonymous
     * callback keeps its group's position so that progress, completion and failure update the
     * right slot. The order in which groups finish depends on DefaultRemoteResources.
     */
    private static void downloadDataWithCallback(DownloadCallback callback, Array<DownloadGroup> categories) {
        DefaultRemoteResources defaultRemoteResources = API.get(DefaultRemoteResources.class);

        DownloadState downloadState = new DownloadState(callback, categories);

        for (int i = 0; i < categories.size; i++) {
            DownloadGroup downloadGroup = categories.get(i);
            String cat = downloadGroup.category.stringIdentifier;
            // A copy of the loop counter, because the anonymous callback can only capture an
            // effectively final local.
            int index = i;

            defaultRemoteResources.getFileHandlesForIdentifiers(null, downloadGroup.getDownloadIdentifiers(), cat, new RemoteResourcesHandleCallback() {
                // Used only for log lines. onRawDownloadProgress shadows it with its own category
                // parameter, so raw progress is stored under the category the downloader reports.
                private String category = cat;

                @Override
                public void retrievedFileHandles(ObjectMap<String, FileHandleAndHashWrapper> fileHandles) {
                    // Each archive that exists is unpacked into a sibling "unzipped" folder and
                    // then deleted. Entries whose file is missing are skipped, not treated as
                    // failures.
                    if (downloadGroup.needsUnzip) {
                        for (ObjectMap.Entry<String, FileHandleAndHashWrapper> fileHandleEntry : fileHandles) {
                            FileHandle zipFile = fileHandleEntry.value.fileHandle;

                            if (!zipFile.exists()) continue;

                            FileHandle unzippedDir = zipFile.parent().child("unzipped");
                            ZipUtils.unzip(zipFile, unzippedDir);
                            zipFile.delete();
                        }
                    }

                    for (ObjectMap.Entry<String, FileHandleAndHashWrapper> fileHandleEntry : fileHandles) {
                        FileHandle fileHandle = fileHandleEntry.value.fileHandle;

                        // The hash is written, overwriting any older one, only for files that
                        // exist at this point and came with a non-null hash.
                        if (fileHandle.exists() && fileHandleEntry.value.hash != null) {
                            FileHandle parent = fileHandle.parent();
                            FileHandle hashFileHandle = parent.child(fileHandle.name() + ".hash");
                            hashFileHandle.writeString(fileHandleEntry.value.hash, false);
                        }
                    }

                    // The slot is set to full progress before it is marked complete, so onProgress
                    // reports this group as 1 before onComplete can fire.
                    downloadState.progressed(index, 1f);
                    downloadState.completed(index);
                    System.out.println("Got files for category " + category);
                }

                @Override
                public void downloadStarted() {
                    System.out.println("Asm download started " + category);
                }

                @Override
                public void onRawDownloadProgress(final String uuid, final String category, final long downloaded, final long total) {
                    // Stores bytes per download uuid within the reported category, separately from
                    // the per-group fraction kept in progresses.
                    downloadState.updateRawDownload(uuid, category, downloaded, total);
                }

                @Override
                public void downloadProgressed(float progress) {
                    downloadState.progressed(index, progress);
                    System.out.println("Asm download progressed " + category + " " + progress);
                }

                @Override
                public void downloadFinished() {
                    System.out.println("Asm download finished " + category);
                }

                @Override
                public void failed(String message) {
                    // Once a slot is marked failed, checkAllCompleted can no longer call
                    // onComplete for this state, even if that group later completes.
                    downloadState.failed(index, message);
                }

                @Override
                public void retrying(String message, int retry) {
                    // The slot is flagged as retrying, and only the retry count, not the message,
                    // reaches the outer callback.
                    downloadState.retrying(index, retry);
                }
            });
        }
    }


    /**
     * Holds the state for one batch of group downloads. The arrays are indexed by each group's
     * position in categories, and the raw byte maps are keyed by category string and then by
     * download id.
     */
    static class DownloadState {

        private final DownloadCallback callbacks;
        private boolean[] completed;
        private boolean[] failures;
        private float[] progresses;
        private boolean[] retries;
        /**
         * Latest downloaded byte count for each category and id; rawDownloadSizes holds the
         * matching totals.
         */
        private ObjectMap<String, ObjectLongMap<String>> rawDownloadState;
        private ObjectMap<String, ObjectLongMap<String>> rawDownloadSizes;
        private ObjectSet<String> catStrings;
        private final Array<DownloadGroup> categories;


        public DownloadState(DownloadCallback callback, Array<DownloadGroup> categories) {
            rawDownloadState = new ObjectMap<>();
            rawDownloadSizes = new ObjectMap<>();
            catStrings = new ObjectSet<>();
            this.callbacks = callback;
            this.categories = categories;
            completed = new boolean[categories.size];
            failures = new boolean[categories.size];
            progresses = new float[categories.size];
            retries = new boolean[categories.size];

            // Both maps are filled only here, with a zero per identifier. Two groups sharing a
            // category string would leave only the later group's maps.
            for (DownloadGroup downloadGroup : categories) {
                ObjectLongMap<String> downloadStateMap = new ObjectLongMap<>();
                rawDownloadState.put(downloadGroup.category.stringIdentifier, downloadStateMap);

                ObjectLongMap<String> downloadSizeMap = new ObjectLongMap<>();
                rawDownloadSizes.put(downloadGroup.category.stringIdentifier, downloadSizeMap);
                for (String id : downloadGroup.identifiers) {
                    downloadStateMap.put(id, 0L);
                    downloadSizeMap.put(id, 0L);
                }
            }
        }


        /**
         * Clears the retry flag and then re-checks the whole batch; the last group to complete is
         * what triggers onComplete.
         */
        public void completed(int index) {
            completed[index] = true;
            retries[index] = false;
            checkAllCompleted();
        }


        /**
         * Calls onComplete only when every slot is completed and no slot has failed. With groups A
         * and B, finishing A returns early, and finishing B fires the callback.
         */
        private void checkAllCompleted() {
            for (boolean bool : completed) {
                if (!bool) return;
            }

            for (boolean bool : failures) {
                if (bool) return;
            }

            callbacks.onComplete();
        }

        /**
         * Reports the mean of all slots, not this group's own value, on every update.
         */
        public void progressed(int index, float progress) {
            progresses[index] = progress;

            float totalProgress = calculateTotalProgress();

            callbacks.onProgress(totalProgress);
        }

        /**
         * For three groups at 1, 0.5 and 0 this returns 1.5 / 3 = 0.5. Callers in this file always
         * pass at least three groups, so the length is never zero.
         */
        private float calculateTotalProgress() {
            float total = 0;
            for (int i = 0; i < progresses.length; i++) {
                float progress = progresses[i];
                total += progress;
            }

            return total / progresses.length;
        }

        /**
         * Forwards the message every time a group fails, so the outer callback may get several
         * failures for one batch.
         */
        public void failed(int index, String message) {
            failures[index] = true;
            callbacks.failed(message);
        }

        public void retrying(int index, int retry) {
            retries[index] = true;
            callbacks.retrying(retry);
        }

        /**
         * Must run on the libGDX thread, as the check enforces. The category must be one made in
         * the constructor, or the map lookup returns null. The latest total and downloaded values
         * for the uuid replace the earlier ones, and then all categories are summed again.
         */
        public void updateRawDownload(String uuid, String category, long downloaded, long total) {
            ThreadUtils.gdxThreadSafetyCheck();
            ObjectLongMap<String> downloadSizeMap = rawDownloadSizes.get(category);
            downloadSizeMap.put(uuid, total);

            ObjectLongMap<String> downloadStateMap = rawDownloadState.get(category);
            downloadStateMap.put(uuid, downloaded);

            // The reused set is rebuilt from the current keys on every call to avoid allocating a
            // new one.
            catStrings.clear();

            for (ObjectMap.Entry<String, ObjectLongMap<String>> entry : rawDownloadSizes) {
                catStrings.add(entry.key);
            }

            long totalSize = 0;
            long totalDownloaded = 0;

            for (String downloadCategory : catStrings) {
                ObjectLongMap<String> sizeLongMap = rawDownloadSizes.get(downloadCategory);
                for (ObjectLongMap.Entry<String> downloads : sizeLongMap) {
                    totalSize += downloads.value;
                }

                ObjectLongMap<String> stateLongMap = rawDownloadState.get(downloadCategory);
                for (ObjectLongMap.Entry<String> downloads : stateLongMap) {
                    totalDownloaded += downloads.value;
                }
            }

            // A total size of zero gives NaN here; the rounded-size check below replaces that
            // case.
            float progress = totalDownloaded / (float) totalSize;

            float sizeR = totalSize;
            float downloadR = totalDownloaded;
            // Converts bytes to MiB and rounds to one decimal. For example, 1,572,864 bytes gives
            // 1.5, and 5,242,880 bytes gives 5.0.
            float sizeConverted = sizeR / 1024f / 1024f;
            float downloadConverted = downloadR / 1024f / 1024f;

            sizeConverted = Math.round(sizeConverted * 10f) / 10f;
            downloadConverted = Math.round(downloadConverted * 10f) / 10f;

            // nothing known about the size yet: show an empty progress instead of dividing by zero
            if (sizeConverted == 0) {
                // The test uses the rounded size, so any total under 0.05 MiB (about 52 KB) also
                // shows as "0.0 / 1.0 Mb" with zero progress.
                sizeConverted = 1;
                downloadConverted = 0;
                progress = 0;
            }


            // Sends a message such as "1.5 / 5.0 Mb" together with the byte fraction, which
            // differs from the per-group mean sent by onProgress.
            callbacks.downloadMessageCallback(progress, downloadConverted + " / " + sizeConverted + " Mb");
        }
    }


}
