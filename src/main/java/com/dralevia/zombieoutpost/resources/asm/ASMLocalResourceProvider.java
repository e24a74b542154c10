/*
 * Serves event pack ("ASM") resources from a local "asmpacks" folder instead of downloading them,
 * so the download and readiness hooks finish at once and the path getters resolve files under
 * maps/<mapName> and globaldata. The root folder is chosen again on every call: the JVM classpath
 * is checked for IDE build output, which picks either the project root's asmpacks folder or local
 * storage. Injection builds a list of DownloadGroups for the model and hands each one, by
 * category, to the engine's Localization, Resources or AudioController service, then fires loaded
 * events. The static has* checks let callers test whether a pack is present without an instance.
 */
package com.dralevia.zombieoutpost.resources.asm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.awesome.ASMPreviewDataLoadedEvent;
import com.dralevia.zombieoutpost.events.awesome.ASMResourcesDataLoadedEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteSystem;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.ResourceCategory;

import java.io.File;

public class ASMLocalResourceProvider implements IASMResourceProvider {

    /**
     * A map counts as present when its maps/<mapName> directory exists, whatever it contains.
     */
    public static boolean hasLte(String mapName) {
        FileHandle baseASMFileHandle = getBaseASMFileHandle(isRunningFromIDE());
        FileHandle mapsDir = baseASMFileHandle.child("maps");
        FileHandle mapDir = mapsDir.child(mapName);
        return mapDir.exists();
    }

    /**
     * The ".xml" suffix is appended here, so a balance name "b" checks globaldata/b.xml.
     */
    public static boolean hasBalance(String balanceName) {
        FileHandle baseASMFileHandle = getBaseASMFileHandle(isRunningFromIDE());
        FileHandle globalDataDir = baseASMFileHandle.child("globaldata");
        FileHandle balanceFile = globalDataDir.child(balanceName + ".xml");
        return balanceFile.exists();
    }

    /**
     * Rewards share the globaldata folder with balance files, so a rewards name equal to a balance
     * name resolves to the same file.
     */
    public static boolean hasRewards(String rewardsName) {
        FileHandle baseASMFileHandle = getBaseASMFileHandle(isRunningFromIDE());
        FileHandle globalDataDir = baseASMFileHandle.child("globaldata");
        FileHandle rewardsFile = globalDataDir.child(rewardsName + ".xml");
        return rewardsFile.exists();
    }

    private FileHandle getBaseASMFileHandle() {
        return getBaseASMFileHandle(isRunningFromIDE());
    }

    // In the IDE the packs live next to the assets folder in the project root; otherwise in local storage
    private static FileHandle getBaseASMFileHandle(boolean isIDE) {
        if(isIDE) {
            // Gdx.files.local("") is the working directory, and its folder name sets the project
            // root: "assets" means the root is its parent, and "idle-outpost" means it is the root
            // itself. Any other IDE working directory throws, and so does every lookup that
            // follows.
            File assetsDirFile = Gdx.files.local("").file();
            File androidDir;
            if (assetsDirFile.isDirectory() && assetsDirFile.getName().equals("assets")) {
                androidDir = assetsDirFile.getParentFile();
            } else if(assetsDirFile.isDirectory() && assetsDirFile.getName().equals("idle-outpost")) {
                androidDir = assetsDirFile;
            } else {
                throw new GdxRuntimeException("Nah");
            }
            FileHandle projRoot = new FileHandle(androidDir);
            return projRoot.child("asmpacks");
        } else {
            return Gdx.files.local("asmpacks");
        }
    }

    /**
     * Existence is never checked here, so callers may get handles to folders that are missing.
     */
    private FileHandle getBaseFolderForMap(String mapName) {
        FileHandle baseASMFileHandle = getBaseASMFileHandle();
        FileHandle mapsDir = baseASMFileHandle.child("maps");
        FileHandle mapDir = mapsDir.child(mapName);

        return mapDir;
    }

    @Override
    public void loadPreviewData(ASMLteSystem.AsmLteModel model, DownloadCallback callback) {
        // No download is needed for local files; the callback runs on the calling thread before
        // this method returns.
        callback.onComplete();
    }

    @Override
    public void injectPreviewData(ASMLteSystem.AsmLteModel model) {
        // Only the category is read during injection, and GLOBAL_DATA and ASM_PREVIEW have no case
        // there, so in effect only localization and then the UI atlas are injected.
        Array<DownloadGroup> groupsToInject = new Array<>();

        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_LOCALIZATION, false, model.getMapName()));
        groupsToInject.add(new DownloadGroup(ResourceCategory.GLOBAL_DATA, false, model.getBalanceName(), model.getRewards()));

        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_PREVIEW, false, model.getMapName()));
        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_UI, false, model.getMapName()));

        for(DownloadGroup group : groupsToInject) {
            injectResourceIntoEngine(group, model);
        }
    }

    @Override
    public void injectAllData(ASMLteSystem.AsmLteModel model, boolean isPreview) {
        Array<DownloadGroup> groupsToInject = new Array<>();

        // Only preview mode adds the localization group, so a non-preview call expects
        // localization to have been injected earlier, for example by injectPreviewData.
        if(isPreview) {
            groupsToInject.add(new DownloadGroup(ResourceCategory.GLOBAL_DATA, false, model.getBalanceName(), model.getRewards()));
            groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_PREVIEW, false, model.getMapName()));
            groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_LOCALIZATION, false, model.getMapName()));
        }

        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_DATA, false, model.getMapName()));
        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_UI, false, model.getMapName()));
        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_TALOS, false, model.getMapName()));
        // This group passes an extra true flag; injectResourceIntoEngine reads only the category,
        // so the flag has no effect in this class.
        groupsToInject.add(new DownloadGroup(ResourceCategory.ASM_SOUNDBANKS, false, true, model.getMapName()));

        // Groups are injected in list order on the calling thread. If one throws, such as a
        // missing atlas file, the loop stops and neither loaded event is fired.
        for(DownloadGroup group : groupsToInject) {
            injectResourceIntoEngine(group, model);
        }

        // The preview event is fired before the all-data event, and both are taken from the event
        // module's pool of free events.
        if(isPreview) {
            ASMPreviewDataLoadedEvent previewDataLoadedEvent = API.get(EventModule.class).obtainFreeEvent(ASMPreviewDataLoadedEvent.class);
            API.get(EventModule.class).fireEvent(previewDataLoadedEvent);
        }
        ASMResourcesDataLoadedEvent allDataLoadedEvent = API.get(EventModule.class).obtainFreeEvent(ASMResourcesDataLoadedEvent.class);
        API.get(EventModule.class).fireEvent(allDataLoadedEvent);
    }

    @Override
    public void checkAndDownloadAllBackground(ASMLteSystem.AsmLteModel model, boolean isPreview, DownloadCallback callback) {
        // All files are already on disk, so the callback is signalled at once whatever isPreview
        // is.
        callback.onComplete();
    }

    private FileHandle getMapDataFolder(ASMLteSystem.AsmLteModel model) {
        return getBaseFolderForMap(model.getMapName()).child("data");
    }

    private FileHandle getGlobalDataFolder() {
        FileHandle baseASMFileHandle = getBaseASMFileHandle();
        return baseASMFileHandle.child("globaldata");
    }

    @Override
    public FileHandle getBalanceHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle globalDataFolder = getGlobalDataFolder();
        // This is the same globaldata/<balanceName>.xml path that hasBalance tests.
        return globalDataFolder.child(model.getBalanceName() + ".xml");
    }

    @Override
    public FileHandle getRewardsHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle globalDataFolder = getGlobalDataFolder();
        return globalDataFolder.child(model.getRewards() + ".xml");
    }

    @Override
    public FileHandle getMapHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDataFolder = getMapDataFolder(model);
        // The map file is named after its map: map "m" resolves to maps/m/data/m.xml.
        return mapDataFolder.child(model.getMapName() + ".xml");
    }

    @Override
    public FileHandle getCharactersHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDataFolder = getMapDataFolder(model);
        return mapDataFolder.child("characters.xml");
    }

    @Override
    public FileHandle getSurvivorsHandle(ASMLteSystem.AsmLteModel model) {
        FileHandle mapDataFolder = getMapDataFolder(model);
        return mapDataFolder.child("survivors.xml");
    }

    @Override
    public FileHandle getPreviewDir(ASMLteSystem.AsmLteModel model) {
        FileHandle baseFolderForMap = getBaseFolderForMap(model.getMapName());
        // The preview folder sits beside data under the map folder, not inside it.
        return baseFolderForMap.child("preview");
    }

    private void injectResourceIntoEngine(DownloadGroup downloadGroup, ASMLteSystem.AsmLteModel model) {
        // Categories with no case drop to default and are ignored without any error.
        switch (downloadGroup.category) {
            case ASM_LOCALIZATION:
                // Only the combined subfolder of localization is injected into the bundle.
                FileHandle localizationFolder = getBaseFolderForMap(model.getMapName()).child("localization").child("combined");

                Localization localization = API.get(Localization.class);
                localization.injectIntoBundle(localizationFolder);
                break;
            case ASM_UI:
                FileHandle asmUIFile = getBaseFolderForMap(model.getMapName()).child("ui").child("uiatlas.atlas");

                // A new TextureAtlas is built on every call and loads its page textures right
                // away, so a missing or broken atlas file throws here.
                TextureAtlas asmAtlas = new TextureAtlas(asmUIFile);
                Resources resources = API.get(Resources.class);
                resources.injectASMAtlas(asmAtlas);
                break;
            case ASM_TALOS:
                FileHandle baseFolderForMap = getBaseFolderForMap(model.getMapName());
                FileHandle talosDir = baseFolderForMap.child("talos");

                Resources res = API.get(Resources.class);

                // The map name is passed along with the talos folder so that Resources can
                // associate the loaded project with this map.
                res.loadAndInjectTalosProject(talosDir, model.getMapName());
                break;
            case ASM_SOUNDBANKS:
                FileHandle asmSoundbanksFolder = getBaseFolderForMap(model.getMapName()).child("soundbanks");
                AudioController audioController = API.get(AudioController.class);
                audioController.injectAudioBankFromSoundbanksDir(asmSoundbanksFolder);
                break;
            default:
                break;
        }
    }

    // Class output directories on the classpath mean the game runs from an IDE build
    private static boolean isRunningFromIDE() {
        // Both slash styles are matched so the check works with Unix and Windows paths. A packaged
        // jar classpath contains none of these fragments, so it resolves to local storage.
        String classPath = System.getProperty("java.class.path");
        return  classPath.contains("/build/classes/") || classPath.contains("/out/production/") ||
                classPath.contains("\\build\\classes\\") || classPath.contains("\\out\\production\\");
    }

    @Override
    public boolean lteResourcesAreAllReadyToPlay(ASMLteSystem.AsmLteModel model) {
        // The local files are treated as ready without checking that they exist.
        return true;
    }
}
