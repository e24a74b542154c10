/*
 * Locates, loads and releases the assets of one quest rush. Files come from a per-identifier
 * folder under the rushpacks base folder, with one subfolder per resource category. inject passes
 * each download type to the superclass first and then adds quest-specific work: parsing the
 * balance descriptor into the model for MODEL_DATA, injecting the dialog UIX and loading spine
 * skeletons for MAIN_ASSETS, and loading preview skeletons for PREVIEW_ASSETS. Skeletons are
 * parsed on a worker thread into a name-keyed map, and their atlases are kept so that dispose can
 * free them.
 */
package com.dralevia.zombieoutpost.rush.questrush;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;
import com.dralevia.zombieoutpost.resources.ResourceCategory;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.resources.ARushResourceProvider;

import java.io.File;
import java.io.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuestRushResourceProvider extends ARushResourceProvider<QuestRushModel> {

    private static final Logger log = LoggerFactory.getLogger(QuestRushResourceProvider.class);

    /**
     * Static and mutable, so it applies to every provider instance; isLocal reports it to the
     * superclass.
     */
    public static boolean RUSH_LOCAL = false;

    private FileHandle uixHandle;
    private XmlReader xmlReader = new XmlReader();

    /**
     * Filled by the SkeletonBinaryThread worker and keyed by the .skel file name without its
     * extension, so "hero.skel" is stored under "hero"; dispose sets it to null.
     */
    private ObjectMap<String, Skeleton> skeletonMap = new ObjectMap<>();
    /**
     * Holds every atlas that loadSkeletons creates, so that dispose can release their textures.
     */
    private final Array<TextureAtlas> skeletonAtlases = new Array<>();

    public QuestRushResourceProvider(QuestRushModel model) {
        super(model);
    }

    public ObjectMap<String, Skeleton> getSkeletonMap() {
        return skeletonMap;
    }

    @Override
    protected boolean isLocal() {
        return RUSH_LOCAL;
    }

    @Override
    protected FileHandle mapCategoryAndIdentifierToLocalFileHandle(String identifier, ResourceCategory category) {
        // Each category maps to one fixed subfolder of the identifier's rushpack folder, so
        // RUSH_SPINES for identifier "q1" resolves to rushpacks/q1/spines; any other category
        // throws.
        return switch (category) {
            case RUSH_UI -> getBaseFolderForIdentifier(identifier).child("ui");
            case RUSH_DESCRIPTOR -> getBaseFolderForIdentifier(identifier).child("balance");
            case RUSH_LOCALIZATION -> getBaseFolderForIdentifier(identifier).child("localization");
            case RUSH_PREVIEW -> getBaseFolderForIdentifier(identifier).child("preview");
            case RUSH_SPINES -> getBaseFolderForIdentifier(identifier).child("spines");
            case RUSH_UIX -> getBaseFolderForIdentifier(identifier).child("uix");
            case RUSH_SOUNDBANKS -> getBaseFolderForIdentifier(identifier).child("soundbanks");
            default -> throw new GdxRuntimeException("Category not supported: " + category.getType());
        };
    }

    /**
     * Throws instead of returning a handle when the identifier is null, the rushpacks base folder
     * is unavailable, or the identifier's folder does not exist, so callers only ever receive an
     * existing folder.
     */
    private FileHandle getBaseFolderForIdentifier(String identifier) {
        if (identifier == null) throw new IllegalArgumentException("identifier cannot be null");

        FileHandle usualBaseFolder = getUsualBaseFolder("rushpacks");
        if (usualBaseFolder == null) throw new IllegalStateException("base folder for 'rushpacks' is null");

        FileHandle handle = usualBaseFolder.child(identifier);
        if (!handle.exists()) {
            throw new IllegalStateException("rushpack folder not found: " + handle.path());
        }

        return handle;
    }

    @Override
    public GdxPromise<Void> inject(RushResourceDownloadType type) {
        // The superclass work starts first for every type, and its promise is the one returned
        // unless skeleton loading must also be awaited.
        GdxPromise<Void> superPromise = super.inject(type);
        if (type == RushResourceDownloadType.MODEL_DATA) {
            // Descriptor parsing is synchronous, and this branch falls through to the log and
            // returns only the superclass promise.
            FileHandle descriptorHandle = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.RUSH_DESCRIPTOR, true);
            FileHandle file = descriptorHandle.child(getModel().getDescriptorId() + ".xml");
            XmlReader.Element root = xmlReader.parse(file);
            getModel().injectDescriptor(root);
        }
        if (type == RushResourceDownloadType.MAIN_ASSETS) {
            // Kept in a field until dispose clears it.
            uixHandle = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.RUSH_UIX, true).child("dialog-uix.xml");
            getModel().injectDialogUIX(uixHandle);

            FileHandle skeletonHandle = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.RUSH_SPINES, true);
            GdxPromise<Void> skelePromise = new GdxPromise<>();
            // The combined promise settles only after both the superclass work and the background
            // skeleton load have finished.
            GdxPromise<Void> all = GdxPromiseAll.make(skelePromise, superPromise);

            loadSkeletons(skeletonHandle, skelePromise);

            return all;
        }
        if (type == RushResourceDownloadType.PREVIEW_ASSETS) {
            // Preview skeletons come from the preview folder but go into the same map as the main
            // ones, so a main skeleton with the same name replaces its preview entry.
            FileHandle skeletonHandle = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.RUSH_PREVIEW, true);
            GdxPromise<Void> skelePromise = new GdxPromise<>();
            GdxPromise<Void> all = GdxPromiseAll.make(skelePromise, superPromise);

            loadSkeletons(skeletonHandle, skelePromise);

            return all;
        }

        // Reached for MODEL_DATA and for every type other than MAIN_ASSETS and PREVIEW_ASSETS.
        log.info(" resources for Quest Rush with state type: {}", type);
        return superPromise;
    }

    @Override
    protected void injectUI(DownloadGroup downloadGroup) {
        for (String id : downloadGroup.identifiers) {

            // Each identifier in the group has its own folder with one uiatlas.atlas, whose
            // regions are registered globally through Resources.
            FileHandle atlasHandle = mapCategoryAndIdentifierToFileHandle(id, downloadGroup);
            FileHandle child = atlasHandle.child("uiatlas.atlas");
            TextureAtlas atlas = new TextureAtlas(child);
            Resources resources = API.get(Resources.class);
            resources.injectAtlas(atlas);

            // Region names carry the identifier as a prefix, so the drawable is replaced only when
            // this pack ships its own ui-asm-uc region.
            if (atlas.findRegion(id + "/ui-asm-uc") != null) {
                Currency.UC.setDrawable(Resources.getDrawable(id + "/ui-asm-uc"));
            }
        }
    }

    /**
     * Pairs a .skel file with its matching atlas; pngFile is recorded, but only its existence is
     * checked.
     */
    static class SkeletonToLoad {
        FileHandle skelFile;
        FileHandle atlasFile;
        FileHandle pngFile;
        TextureAtlas atlas;
    }

    private void loadSkeletons(FileHandle handle, GdxPromise<Void> skelePromise) {
        FileHandle[] skeles = handle.list(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().endsWith(".skel");
            }
        });

        final Array<SkeletonToLoad> skeletonsToLoads = new Array<>();

        for(FileHandle skelFile: skeles) {
            final String nameNoExt = skelFile.nameWithoutExtension();
            FileHandle atlasFile = handle.child(nameNoExt + ".atlas");
            FileHandle pngFile = handle.child(nameNoExt + ".png");

            SkeletonToLoad skl = new SkeletonToLoad();
            skl.atlasFile = atlasFile;
            skl.pngFile = pngFile;
            skl.skelFile = skelFile;

            // A skeleton without an .atlas or .png of the same base name is skipped with no
            // message. Atlases are built here on the calling thread because libGDX creates their
            // textures through OpenGL, which needs the GL thread.
            if(atlasFile.exists() && pngFile.exists()) {
                TextureAtlas atlas = skl.atlas = new TextureAtlas(atlasFile);

                skeletonsToLoads.add(skl);
                skeletonAtlases.add(atlas);
            }
        }

        // skeleton binaries are parsed off the calling thread
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (SkeletonToLoad skelete: skeletonsToLoads) {
                    TextureAtlas atlas = skelete.atlas;
                    FileHandle skelFile = skelete.skelFile;
                    final String nameNoExt = skelFile.nameWithoutExtension();
                    SkeletonBinary binary = new SkeletonBinary(atlas);
                    SkeletonData data = binary.readSkeletonData(skelFile);
                    Skeleton skeleton = new Skeleton(data);
                    // put into map
                    skeletonMap.put(nameNoExt, skeleton);
                }

                // Completed once, after every skeleton is in the map.
                skelePromise.complete(null);
            }
        }, "SkeletonBinaryThread");
        t.start();
    }

    @Override
    public Array<DownloadGroup> getDownloadGroupsForType(RushResourceDownloadType type, QuestRushModel userData) {
        return DownloadGroupsCatalog.getQuestRushDownloadGroups(type, userData.getViewId());
    }

    /**
     * Returns null for unknown names and before loading finishes. After dispose the map is null,
     * so calling this then throws.
     */
    public Skeleton getSkeleton(String name) {
        return skeletonMap.get(name);
    }

    @Override
    public void dispose() {
        super.dispose();

        uixHandle = null;
        // These atlases back the skeletons in the map, so the skeletons are dropped along with
        // them.
        for (TextureAtlas skeletonAtlas : skeletonAtlases) {
            skeletonAtlas.dispose();
        }
        skeletonAtlases.clear();

        if (skeletonMap != null) skeletonMap.clear();
        skeletonMap = null;

        xmlReader = null;
    }
}
