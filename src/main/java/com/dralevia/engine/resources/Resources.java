/*
 * Loads and owns the game's shared assets through libGDX AssetManager instances: a main texture
 * atlas, FreeType bitmap fonts built from Hiero configs, skeletons, sounds, shaders and Talos
 * game-asset collections. startLoad queues the work once, and updateLoading must then be called
 * every frame. Each call gives the manager a 16 ms budget, and on completion finishLoad takes the
 * results, builds the UI Skin with its label and text-field styles, and fires a finish event.
 * After loading, drawables are served from the skin through a cache keyed by region and tint.
 * Atlases can be added or removed at runtime, and further Talos projects load synchronously into
 * their own managers, keyed by collection identifier.
 */
package com.dralevia.engine.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.LocalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMA;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoaderPMA;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.resources.ResourceLoadUpdateEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.HieroReader;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.ShaderSourceProvider;
import com.dralevia.engine.render.SpriteShaderCompiler;
import com.dralevia.engine.resources.remote.DynamicResourceDepLoader;
import com.dralevia.engine.resources.remote.FreeTypeFontGeneratorLoaderWithFallback;
import com.dralevia.engine.resources.remote.FreetypeFontLoaderWithRemoteSupport;
import com.dralevia.engine.resources.remote.RemoteResource;
import com.dralevia.engine.resources.remote.RemoteResources;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.utils.MiscUtils;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetExportStructure;
import com.lorbenia.talos.runtime.assets.GameAssetLoader;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.assets.GameAssetsExportStructure;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;
import com.lorbenia.talos.runtime.assets.GdxAssetRepoLoader;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;

import java.util.Iterator;

/**
 * The static helpers reach the instance through API.get(Resources.class), so they assume one
 * instance is registered there and has finished loading before they are used.
 */
public class Resources implements Disposable {
    /**
     * Combined with fontVersion in getFontCachePath: a fontVersion of abc gives the folder
     * atlas_cache/abc/.
     */
    private static String BASE_CACHE_PATH = "atlas_cache/";

    /**
     * Static, so every instance shares it. loadBitmapFonts resets it to true each time it runs.
     */
    public static boolean customFontsAllLoaded = true;
    private static float fixedReferenceHeight = 1440f;
    /**
     * Created in loadBitmapFonts with 2048x2048 RGBA pages. Both the Hiero-configured fonts and
     * the dynamic merged-font styles pack glyphs into it, so its page textures are released by
     * hand in dispose.
     */
    private PixmapPacker fontPacker;
    private TextureAtlas atlas;
    private Array<String> sfxList;
    private Skin uiSkin;
    /**
     * finishLoad reads the descriptor at "vfx/<name>.p" from the main manager for each entry in
     * this list.
     */
    private Array<String> vfxList = new Array<>();

    /**
     * Set by startLoad and cleared by updateLoading the first time the manager reports completion,
     * so finishLoad runs once per startLoad call.
     */
    private boolean loading;

    /**
     * Keyed by the string from getKeyFromRegionColor (region name plus the tint's string form),
     * which holds the caller's tint before premultiplication.
     */
    private final ObjectMap<String, Drawable> drawableCache = new ObjectMap<>();
    /**
     * Remembers the key string for each region and Color pair, so a repeated lookup reuses the
     * stored string and does not build it again.
     */
    private final ObjectMap<String, ObjectMap<Color, String>> drawableKeyCache = new ObjectMap<>();
    /**
     * Progress in the range 0 to 1. updateLoading writes it and the splash provider from
     * registerAdditionalProvider reads it.
     */
    private float loadingProgress;
    private ObjectMap<String, ParticleEffectDescriptor> particleEffectDescriptors = new ObjectMap<>();
    private ObjectMap<String, ShaderProgram> shaders = new ObjectMap<>();
    private ObjectMap<String, SkeletonData> skeletonDatas = new ObjectMap<>();
    private ObjectMap<String, Sound> soundMap = new ObjectMap<>();
    private FreeTypeFontGeneratorPMA unifiedFontGeneratorForMerged;
    private final Array<String> fontList = new Array<>();
    /**
     * Maps "<fontName>.ttf" to the Hiero size before screen scaling. initLabelStyles passes that
     * size to scaleFontBack for the matching BitmapFont.
     */
    private final ObjectIntMap<String> fontSizeMap = new ObjectIntMap<>();

    private final ObjectMap<String, Label.LabelStyle> labelStyles = new ObjectMap<>();
    private final ObjectMap<String, TextField.TextFieldStyle> textFieldStyles = new ObjectMap<>();

    private final String FONT_OVERRIDES_PATH = "fonts/overrides/";

    /**
     * Callers fill this through getSkelesToLoad before startLoad. loadSkeletons and
     * finishLoadSkeletons both build "skeletons/<name>.skel" from each entry, so the list must not
     * change between the two calls.
     */
    private Array<String> skelesToLoad = new Array<>();

    private String loadingMessage = "Asset Loading";

    /**
     * Atlases added by injectAtlas are kept here so dispose can release them.
     */
    private Array<TextureAtlas> additionalAtlases = new Array<>();
    private Array<PixmapPacker> additionalPackers = new Array<>();
    private Splash.ILoadingProvider splashLoadingProvider;

    /**
     * Collection identifier to repo. loadTalos adds "default", which shares the main manager.
     * loadAndInjectTalosProject stores its repo under both the requested identifier and the
     * export's talosIdentifier.
     */
    private ObjectMap<String, TalosAssetRepo> talosAssetRepoMap = new ObjectMap<>();

    private PolygonSpriteBatchMultiTextureMULTIBIND globalBatch;

    /**
     * Per-collection bundle: the manager that loads the collection, the asset repository, the
     * parsed assetExport.json and its folder. The disposed flag lets dispose skip a repo that is
     * reachable under a second key.
     */
    private static class TalosAssetRepo {
        AssetManager assetManager;
        GdxAssetRepo talosAssetRepo;
        GameAssetsExportStructure talosAssetExportStructure;

        FileHandle talosBaseFolder;
        FileHandle talosFile;

        boolean disposed = false;
    }
    /**
     * Grows in onUpdate by width*height*4 for each atlas texture. A 2048x2048 texture adds
     * 16,777,216.
     */
    long totalBytes = 0;

    /**
     * After the first startLoad, later calls only reset the message and the loading flag. Nothing
     * is queued again, but updateLoading will still call finishLoad once more.
     */
    private boolean ranThroughProcess = false;
    ObjectSet<NinePatch> scaledPatches = new ObjectSet<>();

    /**
     * The most recent atlas passed to injectASMAtlas. The next injection, or dispose, releases it.
     */
    private TextureAtlas injectedSingleASMAtlas;
    /**
     * Regions of injectedSingleASMAtlas, kept so the next injectASMAtlas call can take them out of
     * the main atlas.
     */
    private Array<TextureAtlas.AtlasRegion> injectedRegions= new Array<>();
    private AssetManager assetManager;

    /**
     * Text of fonts/fontVersion with line breaks removed. It becomes part of the font cache folder
     * name.
     */
    String fontVersion;

    public static float getFixedReferenceHeight () {
        return fixedReferenceHeight;
    }

    public static void setFixedReferenceHeight (float height) {
        fixedReferenceHeight = height;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    /**
     * AssetManager used for Talos project collections. Each instance gets a number from a static
     * counter and keeps an Exception created in its constructor, which holds the stack trace of
     * the code that created it.
     */
    public static class TrackingAssetManager extends AssetManager {
        private int localId;
        private Exception trace;

        @Override
        public void dispose() {
            super.dispose();
        }

        public TrackingAssetManager () {
            // Takes the counter value before the increment, so the first instance gets 0.
            this.localId = globalAssetManagerId++;
            this.trace = new Exception("Trace");
        }
    }

    /**
     * Incremented only by the TrackingAssetManager constructor. It is package-visible and static,
     * so it counts across all Resources instances.
     */
    static int globalAssetManagerId = 0;

    /**
     * Needs Gdx.files to be ready, and reading fonts/fontVersion throws GdxRuntimeException if
     * that internal file is missing. The main manager is set up here, and nothing is queued until
     * startLoad.
     */
    public Resources () {
        fontVersion = Gdx.files.internal("fonts/fontVersion").readString();
        // Strips CRLF or LF so a trailing newline does not end up inside the cache path.
        fontVersion = fontVersion.replaceAll("\r\n|\n", "");

        assetManager = new AssetManager();

        InternalFileHandleResolver internalFileHandleResolver = new InternalFileHandleResolver();
        LocalFileHandleResolver localFileHandleResolver = new LocalFileHandleResolver();

        // The font generator loader resolves paths as local files, while every other loader here
        // resolves internal files.
        assetManager.setLoader(FreeTypeFontGeneratorPMA.class, new FreeTypeFontGeneratorLoaderWithFallback(localFileHandleResolver));
        // Registered only for the ".ttf" suffix. That is why loadHieroData queues each font under
        // "<fontName>.ttf".
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoaderWithRemoteSupport(internalFileHandleResolver));

        assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(internalFileHandleResolver));
        assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(internalFileHandleResolver));
        assetManager.setLoader(Skin.class, new SkinLoader(internalFileHandleResolver));
        assetManager.setLoader(Music.class, new MusicLoader(internalFileHandleResolver));
        assetManager.setLoader(Sound.class, new SoundLoader(internalFileHandleResolver));
        assetManager.setLoader(GdxAssetRepo.class, new GdxAssetRepoLoader(internalFileHandleResolver));
        // After the base loader finishes, an atlas-type asset reports each texture's estimated
        // size (4 bytes per pixel) to onUpdate, so Talos atlases also count toward totalBytes.
        assetManager.setLoader(GameAsset.class, new GameAssetLoader(internalFileHandleResolver) {
            @Override
            public GameAsset loadSync(AssetManager manager, String fileName, FileHandle file, GameAssetLoaderParam parameter) {
                GameAsset asset = super.loadSync(manager, fileName, file, parameter);

                if(asset.type == GameAssetType.ATLAS) {
                    int i = 0;
                    Iterator<Texture> it = ((TextureAtlas)asset.getResource()).getTextures().iterator();
                    while (it.hasNext()) {
                        Texture tex = it.next();
                        // int arithmetic. A 1024x512 texture gives 1024*512*4 = 2,097,152.
                        int size = tex.getWidth() * tex.getHeight() * 4;
                        onUpdate(asset.nameIdentifier, i, size);
                        i++;
                    }
                }

                return asset;
            }
        });
        // Loads the "specificFonts" RemoteResource that every queued font lists as a dependency.
        assetManager.setLoader(RemoteResource.class, new DynamicResourceDepLoader(internalFileHandleResolver));
    }

    public Skin getUiSkin () {
        return uiSkin;
    }

    public ObjectMap<String, ShaderProgram> getShaders () {
        return shaders;
    }

    public ObjectMap<String, Sound> getSoundMap () {
        return soundMap;
    }

    public Array<String> getSkelesToLoad() {
        return skelesToLoad;
    }

    public PolygonSpriteBatchMultiTextureMULTIBIND getGlobalBatch() {
        return globalBatch;
    }

    public void setGlobalBatch(PolygonSpriteBatchMultiTextureMULTIBIND globalBatch) {
        this.globalBatch = globalBatch;
    }

    /**
     * Replaces the splash's "Resources" provider with one backed by this instance's progress and
     * message, and keeps the old provider's weight. A "Resources" provider must already be
     * registered, since its weight is read without a null check.
     */
    public void registerAdditionalProvider (Splash.ProgressProvider instance) {
        float weight = instance.getLoadingProviders().get("Resources").getWeight();
        instance.addLoadingProvider("Resources", splashLoadingProvider = new Splash.ILoadingProvider() {
            @Override
            public float getWeight() {
                return weight;
            }

            @Override
            public float getProgress() {
                return loadingProgress;
            }

            @Override
            public String getLoadingMessage() {
                return loadingMessage;
            }
        });
    }

    /**
     * Becomes true once finishLoad has built the skin, and stays true after that.
     */
    public static boolean isLoaded () {
        return API.get(Resources.class).uiSkin != null;
    }

    private String getFontCachePath () {
        return BASE_CACHE_PATH + fontVersion + "/";
    }

    /**
     * Only the byte count is used. It is added to the running totalBytes.
     */
    private void onUpdate(String identifier, int current, int max) {
        totalBytes += max;
    }

    public float getAssetManagerProgress () {return assetManager.getProgress();}

    @Override
    public void dispose () {
        // Disposing the main manager releases everything it loaded, including the main atlas and
        // the queued bitmap fonts.
        assetManager.dispose();

        // Page textures are disposed one by one before the packer itself.
        if(fontPacker != null) {
            for (PixmapPacker.Page page : fontPacker.getPages()) {
                page.getTexture().dispose();
            }
            fontPacker.dispose();
        }

        if(unifiedFontGeneratorForMerged != null) {
            unifiedFontGeneratorForMerged.dispose();
        }

        // Lets each repo's pending loads finish before its manager is disposed, then drops the
        // entry. A repo stored under two keys is disposed once, and its second entry is skipped
        // through the disposed flag.
        Iterator<ObjectMap.Entry<String, TalosAssetRepo>> iterator = talosAssetRepoMap.iterator();
        while(iterator.hasNext()) {
            ObjectMap.Entry<String, TalosAssetRepo> next = iterator.next();
            TalosAssetRepo assetRepo = next.value;
            if (assetRepo.disposed)  {
                continue;
            }
            assetRepo.assetManager.finishLoading();
            assetRepo.assetManager.dispose();
            assetRepo.disposed = true;
            iterator.remove();
        }
        // The shared runtime context is torn down only after all collection managers are released.
        RuntimeContext.getInstance().disposeContext();

        Iterator<ShaderProgram> shaderProgramIterator = shaders.values().iterator();
        while (shaderProgramIterator.hasNext()) {
            shaderProgramIterator.next().dispose();
        }
        shaders.clear();

        Iterator<TextureAtlas> additionalAtlasesIterator = additionalAtlases.iterator();
        while(additionalAtlasesIterator.hasNext()) {
            additionalAtlasesIterator.next().dispose();
        }
        additionalAtlases.clear();

        Iterator<PixmapPacker> additionalPackersIterator = additionalPackers.iterator();
        while(additionalPackersIterator.hasNext()) {
            PixmapPacker next = additionalPackersIterator.next();
            for (PixmapPacker.Page page : next.getPages()) {
                page.getTexture().dispose();
            }
        }
        additionalPackers.clear();

        if(injectedSingleASMAtlas != null) {
            injectedSingleASMAtlas.dispose();
        }

        // globalBatch is used without a null check, so setGlobalBatch must have been called before
        // dispose.
        globalBatch.dispose();
    }

    /**
     * Only queues work on the main manager. Nothing is loaded until updateLoading drives the
     * manager, and finishLoad must not run before it reports completion.
     */
    public void startLoad () {
        loadingMessage = "Asset Loading";
        loading = true;

        if(ranThroughProcess) {
            return;
        }

        // Queued first. Skeleton parameters and the Skin both use this same atlas path.
        assetManager.load("gameassets/gameatlas.atlas", TextureAtlas.class);

        loadFonts();
        loadVFX();
        loadSFX();
        loadPrefabs();
        loadShaders();
        loadSkeletons();
        loadTalos();

        ranThroughProcess = true;
    }

    private void loadFonts () {
        generateFontsIfNotCached();
    }

    private void generateFontsIfNotCached () {
        loadBitmapFonts(fontList);
    }

    private void loadBitmapFonts(Array<String> out) {
        customFontsAllLoaded = true;

        // Pages are 2048x2048 RGBA8888 with 2 pixels of padding between glyphs and no duplicated
        // borders.
        fontPacker = new PixmapPacker(2048, 2048, Pixmap.Format.RGBA8888, 2, false);
        fontPacker.setTransparentColor(new Color(0, 0, 0, 0));
        // The fonts come from the running application listener, which must be an EngineGameAdapter
        // or this cast throws ClassCastException.
        Font[] fonts = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getFonts();

        DynamicResourceDepLoader.ExternalResourceLoaderParam param = new DynamicResourceDepLoader.ExternalResourceLoaderParam();
        param.category = "fonts";
        param.remoteResources = API.get(RemoteResources.class);

        // Unloading first lets a new request with a freshly filled identifier list replace a
        // previous one.
        if(assetManager.isLoaded("specificFonts")) { // unload if already has been loaded
            assetManager.unload("specificFonts");
        }
        // One remote-font request is shared by all fonts. The loop below adds each font file name
        // to param.identifiersToLoad after this descriptor is queued, which works because the same
        // param object is stored with the queued task.
        AssetDescriptor<RemoteResource> externalResourceAssetDescriptor = new AssetDescriptor<>("specificFonts", RemoteResource.class, param);
        assetManager.load(externalResourceAssetDescriptor);

        for(Font font: fonts) {
            final String fontName = font.getFontName();
            out.add(fontName);

            // A font-specific override in fonts/overrides/<fontName>.hiero wins. Without one, the
            // shared fonts/<fontType>.hiero is read with the font's own size.
            FileHandle overrides = Gdx.files.internal(FONT_OVERRIDES_PATH + fontName + ".hiero");
            if(overrides.exists()) {
                HieroReader.HieroData hieroData = HieroReader.readConfig(overrides);
                String fontFileName = hieroData.fontName;

                param.identifiersToLoad.add(fontFileName);
                // Font files are looked up under resourcesDownloads/fonts/, which matches the
                // "fonts" category requested from RemoteResources above.
                loadHieroData(hieroData, "resourcesDownloads/fonts/" + fontFileName, fontPacker, fontName, externalResourceAssetDescriptor);
            } else {
                String fontType = font.getFontType();
                int fontSize = font.getFontSize();

                HieroReader.HieroData hieroData = HieroReader.readConfig(Gdx.files.internal("fonts/" + fontType + ".hiero"), fontSize);
                String fontFileName = hieroData.fontName;
                param.identifiersToLoad.add(fontFileName);
                loadHieroData(hieroData, "resourcesDownloads/fonts/" + fontFileName, fontPacker, fontName, externalResourceAssetDescriptor);
            }
        }
    }

    private void loadHieroData(HieroReader.HieroData hieroData, String categoryName, PixmapPacker packer, String fontName, AssetDescriptor<RemoteResource> externalResourceAssetDescriptor) {
        // The unscaled size is kept for fontSizeMap. With size 40 on a 1920-pixel-wide screen, 40
        // / 1440 * 1920 * 16/9 is 94.8, so fonts are generated at 94 px.
        int fontSize = hieroData.config.size;

        // sizes are designed for a 1440 wide reference, scaled to the screen width at 16:9
        hieroData.config.size = MathUtils.floor(fontSize / 1440f * Gdx.graphics.getWidth() * (16f / 9f));

        hieroData.config.packer = packer;
        hieroData.config.hinting = FreeTypeFontGeneratorPMA.Hinting.None;
        // With incremental generation only the seed characters are rendered now, and other glyphs
        // are added to the packer when text first uses them.
        hieroData.config.incremental = true;
        hieroData.config.characters = "";
        // The seed string is the currency sign of every Language value, concatenated.
        for(Language language: Language.values()) {
            hieroData.config.characters += language.getCurrencySign();
        }

        FreetypeFontLoaderWithRemoteSupport.FreeTypeFontLoaderParameterWithRemoteSupport freeTypeParam = new FreetypeFontLoaderWithRemoteSupport.FreeTypeFontLoaderParameterWithRemoteSupport();
        freeTypeParam.fontParameters = hieroData.config;
        freeTypeParam.fontFileName = categoryName;
        // The fallback font comes from the Hiero data's fallback name, e.g. fallback "Arial" gives
        // fonts/ttf/Arial.ttf.
        String fallbackPath = "fonts/ttf/" + hieroData.fallback + ".ttf";
        freeTypeParam.fallBackFontFile = Gdx.files.internal(fallbackPath);
        // This dependency keeps the font from loading before the remote font files have been
        // fetched.
        freeTypeParam.dependency = externalResourceAssetDescriptor;

        String fontFullName = fontName + ".ttf";
        assetManager.load(fontFullName, BitmapFont.class, freeTypeParam);
        // Keyed by the same "<fontName>.ttf" name as the queued asset, so initLabelStyles can
        // match each loaded font to its pre-scale size.
        fontSizeMap.put(fontFullName, fontSize);
    }

    private void loadSFX () {
        sfxList = new Array<>();

        for (String sfx: sfxList) {
            assetManager.load("sfx/" + sfx + ".mp3", Sound.class);
        }
    }

    private void loadVFX () {
    }

    private void loadPrefabs () {
    }

    private void loadPrefab (String prefabName) {

    }

    private void loadShaders () {

    }

    /**
     * Each skeleton resolves its regions from the main game atlas, which the manager loads as a
     * dependency.
     */
    private void loadSkeletons () {
        for (String skeleton: skelesToLoad) {
            final String path = "skeletons/" + skeleton + ".skel";
            SkeletonDataLoader.SkeletonDataParameter param = new SkeletonDataLoader.SkeletonDataParameter();
            param.atlasName = "gameassets/gameatlas.atlas";
            assetManager.load(path, SkeletonData.class, param);
        }
    }

    /**
     * Registers the "default" collection, which uses the main manager, so its assets load in the
     * same updateLoading cycle. If talos/assetExport.json is absent, the entry stays with null
     * repo and export fields.
     */
    private void loadTalos () {
        TalosAssetRepo talosRepo = new TalosAssetRepo();
        talosAssetRepoMap.put("default", talosRepo);

        talosRepo.talosFile = Gdx.files.internal("talos/assetExport.json");
        talosRepo.assetManager = assetManager;

        // create talos game asset repo
        if(talosRepo.talosFile.exists()) {
            // The repository is set as the context's base repository below, so assets the loader
            // places in it can be found by identifier later.
            talosRepo.talosAssetRepo = new GdxAssetRepo();
            RuntimeContext runtimeContext = RuntimeContext.getInstance();

            talosRepo.talosBaseFolder = talosRepo.talosFile.parent();

            Json json = new Json();
            talosRepo.talosAssetExportStructure = json.fromJson(GameAssetsExportStructure.class, talosRepo.talosFile);

            // make a new runtime context for these assets
            RuntimeContext.TalosContext ctx = new RuntimeContext.TalosContext(talosRepo.talosAssetExportStructure.talosIdentifier);
            // The context is registered under the export's talosIdentifier, so lookups through
            // RuntimeContext use that identifier, not "default".
            ctx.setBaseAssetRepository(talosRepo.talosAssetRepo);
            runtimeContext.registerContext(ctx.getIdentifier(), ctx);

            // Layer indices are built before the scene data is handed to the runtime context.
            talosRepo.talosAssetExportStructure.buildLayerIndices();
            runtimeContext.setSceneData(talosRepo.talosAssetExportStructure.sceneData);

            Array<String> addedIdentifiers = new Array<>();
            for(int i = 0; i < talosRepo.talosAssetExportStructure.gameAssets.size; i++) {
                GameAssetExportStructure gameAsset = talosRepo.talosAssetExportStructure.gameAssets.get(i);
                if(addedIdentifiers.contains(gameAsset.identifier, false)) {
                    continue;
                }
                // Only PREFAB and VFX assets are queued at startup. Other types load on demand
                // through getAssetOrLoadSync.
                if(gameAsset.type == GameAssetType.PREFAB || gameAsset.type == GameAssetType.VFX) { // prefabs and vfx are loaded by default
                    AssetDescriptor<GameAsset> assetDescriptor = GameAssetLoader.getAssetDescriptorForGameAsset(talosRepo.talosAssetExportStructure, gameAsset, talosRepo.talosAssetRepo, talosRepo.talosBaseFolder);
                    assetManager.load(assetDescriptor);
                }
            }
        }
    }

    /**
     * Throws for any name that finishLoadSkeletons did not add, including every name before
     * finishLoad has run.
     */
    public SkeletonData getSkeletonData (String name) {
        if (!skeletonDatas.containsKey(name)) {
            throw new GdxRuntimeException("No skeleton found for name " + name);
        }
        return skeletonDatas.get(name);
    }

    /**
     * Must run after the manager finished. It uses the same path pattern as loadSkeletons and
     * stores each result under the short name.
     */
    private void finishLoadSkeletons () {
        for (String skeleton: skelesToLoad) {
            final String u = "skeletons/" + skeleton + ".skel";
            SkeletonData data = assetManager.get(u);
            skeletonDatas.put(skeleton, data);
        }
    }

    private void finishLoadTalos () {
        FileHandle talosFile = Gdx.files.internal("talos/assetExport.json");

        talosFile.exists();
    }

    /**
     * Every shader shares the core/defaultSprite vertex source with default ShaderFlags. The
     * program is cached by name and disposed with the others in dispose.
     */
    private void loadShader (String shaderName) {
        ShaderFlags shaderFlags = new ShaderFlags();

        ShaderProgram shader =  SpriteShaderCompiler.getOrCreateShader(shaderName, ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(), ShaderSourceProvider.resolveFragment(shaderName).readString(), shaderFlags);
        shaders.put(shaderName, shader);
    }

    /**
     * Order matters: the skin is built from the atlas first, because initLabelStyles registers
     * styles into uiSkin and generates fonts into fontPacker.
     */
    public void finishLoad () {

        loadingMessage = "Finishing load";

        atlas = assetManager.get("gameassets/gameatlas.atlas", TextureAtlas.class);

        // Count the texture memory of the atlas
        int i = 0;
        // Adds each main atlas texture's estimated byte size to totalBytes, in the same way the
        // GameAsset loader does for Talos atlases.
        Iterator<Texture> it = atlas.getTextures().iterator();
        while (it.hasNext()) {
            Texture tex = it.next();
            int size = tex.getWidth() * tex.getHeight() * 4;
            onUpdate("gameassets/gameatlas", i, size);
            i++;
        }

        // Building the Skin from the atlas registers every atlas region by name, which
        // uiSkin.newDrawable and hasDrawable rely on.
        uiSkin = new Skin(getAtlas());

        for (String vfx: vfxList) {
            ParticleEffectDescriptor descriptor = assetManager.get("vfx/" + vfx + ".p", ParticleEffectDescriptor.class);
            particleEffectDescriptors.put(vfx, descriptor);
        }

        finishLoadSkeletons();
        registerSFX();
        finishLoadTalos();
        initLabelStyles();

        loadingMessage = "Core assets loaded";
    }

    /**
     * Clearing both maps first makes repeated runs, after a second startLoad, rebuild the styles.
     * Each run creates a new merged-font generator.
     */
    private void initLabelStyles () {
        labelStyles.clear();
        textFieldStyles.clear();

        unifiedFontGeneratorForMerged = new FreeTypeFontGeneratorPMA(Gdx.files.internal("fonts/ttf/merged.otf"));

        FreeTypeFontGeneratorPMA.FreeTypeFontParameter params = new FreeTypeFontGeneratorPMA.FreeTypeFontParameter();
        params.incremental = true;
        params.padTop = 3;
        params.padRight = 1;
        params.padLeft = 1;
        params.padBottom = 3;
        params.gamma = 1.8f;

        params.mono = false;
        params.kerning = true;

        params.minFilter = Texture.TextureFilter.Linear;
        params.magFilter = Texture.TextureFilter.Linear;

        params.hinting = FreeTypeFontGeneratorPMA.Hinting.Full;
        // Dynamic fonts share fontPacker pages with the Hiero-configured fonts.
        params.packer = fontPacker;

        // Integer arithmetic: 40 * 22 / 40 is 22 and 50 * 28 / 50 is 28, so "dynamic-40" uses base
        // size 22 and "dynamic-50" uses 28.
        initDynamicFontStyle("dynamic-40", 40 * 22 / 40, params);
        initDynamicFontStyle("dynamic-50", 50 * 28 / 50, params);

        for(final String fontName: fontList) {
            final String fontFullName = fontName + ".ttf";
            // Throws if the font was not loaded, so each name in fontList must have been queued by
            // loadBitmapFonts in the same cycle.
            BitmapFont bitmapFont = (BitmapFont) assetManager.get(fontFullName);

            scaleFontBack(fontSizeMap.get(fontFullName, 0), bitmapFont);

            Label.LabelStyle labelStyle = new Label.LabelStyle();
            labelStyle.font = bitmapFont;
            // markupEnabled is set on the font's shared data, so it also applies where the same
            // font is used by the text-field style.
            labelStyle.font.getData().markupEnabled = true;
            labelStyles.put(fontName, labelStyle);

            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
            textFieldStyle.font = bitmapFont;
            textFieldStyle.fontColor = Color.WHITE;
            textFieldStyle.focusedFontColor = Color.WHITE;
            textFieldStyle.disabledFontColor = Color.RED;
            textFieldStyle.messageFontColor = Color.WHITE;
            textFieldStyles.put(fontName, textFieldStyle);

            // Registered under the plain font name, so skin lookups for a LabelStyle or
            // TextFieldStyle with that name find these.
            uiSkin.add(fontName, labelStyle);
            uiSkin.add(fontName, textFieldStyle);
        }

    }

    private Label.LabelStyle createDynamicLabelStyle (BitmapFont font) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.font.getData().markupEnabled = true;
        return labelStyle;
    }

    private TextField.TextFieldStyle createDynamicTextFieldStyle (BitmapFont font) {
        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = font;
        textFieldStyle.fontColor = Color.WHITE;
        textFieldStyle.focusedFontColor = Color.WHITE;
        textFieldStyle.disabledFontColor = Color.RED;
        textFieldStyle.messageFontColor = Color.WHITE;
        return textFieldStyle;
    }

    /**
     * Uses the same screen-width formula as loadHieroData. Base 22 on a 1920-wide screen gives
     * floor(22 / 1440 * 1920 * 16/9) = 52 px.
     */
    private void initDynamicFontStyle (String registerFontSizeIdentifier, int baseFontSize, FreeTypeFontGeneratorPMA.FreeTypeFontParameter params) {
        int fontSize;

        fontSize = MathUtils.floor(baseFontSize / 1440f * Gdx.graphics.getWidth() * (16f / 9f));
        params.size = fontSize;

        BitmapFont font = unifiedFontGeneratorForMerged.generateFont(params);
        Label.LabelStyle labelStyle = createDynamicLabelStyle(font);
        TextField.TextFieldStyle textFieldStyle = createDynamicTextFieldStyle(font);
        labelStyles.put(registerFontSizeIdentifier, labelStyle);
        textFieldStyles.put(registerFontSizeIdentifier, textFieldStyle);

        uiSkin.add(registerFontSizeIdentifier, labelStyle);
        uiSkin.add(registerFontSizeIdentifier, textFieldStyle);

        // Runs after the styles are stored, but they hold the same BitmapFont object, so they
        // still see the new scale.
        scaleFontBack(baseFontSize, font);
    }

    /**
     * Sets a font's data scale to the base size divided by the base size rounded to screen width.
     * With base 40 on a 1920-wide screen, round(40 / 1440 * 1920) is 53, round(40) is 40, and the
     * scale is 40 / 53, about 0.755. On a 1440-wide screen the scale is 1.
     */
    public static void scaleFontBack (int baseFontSize, BitmapFont bitmapFont) {
        float scale = baseFontSize / 1440f;

        float currentWidthScale = MathUtils.round(scale * Gdx.graphics.getWidth());
        float baseWidth = MathUtils.round(1440 * scale);
        float trueScale = baseWidth / currentWidthScale;

        bitmapFont.getData().setScale(trueScale);
        // Fractional scales place glyphs at non-integer positions, and integer snapping is turned
        // off for that.
        bitmapFont.setUseIntegerPositions(false);
    }

    /**
     * Delegates with FontType.REGULAR, which gives a key such as "<regular font name>-<size>".
     */
    public Label.LabelStyle getLabelStyle (int size) {
        return getLabelStyle(size, FontType.REGULAR);
    }

    /**
     * Looks up by font name, so it finds only fonts registered by initLabelStyles. Any other font
     * gives null.
     */
    public static Label.LabelStyle getLabelStyle(Font font) {
        return API.get(Resources.class).obtainLabelStyle(font);
    }

    public Label.LabelStyle obtainLabelStyle(Font font) {
        return labelStyles.get(font.getFontName());
    }

    /**
     * Looks up the key "<type font name>-<size>". The map returns null when no style was stored
     * under that key.
     */
    @Deprecated
    public Label.LabelStyle getLabelStyle (int size, FontType type) {
        return labelStyles.get(type.getFontName() + "-" + size);
    }

    public Label.LabelStyle getLabelStyle (String identifier) {
        return labelStyles.get(identifier);
    }

    public TextField.TextFieldStyle getTextFieldStyle (int size, FontType type) {
        return textFieldStyles.get(type.getFontName() + "-" + size);
    }

    public TextField.TextFieldStyle getTextFieldStyle (Font font) {
        return textFieldStyles.get(font.getFontName());
    }

    /**
     * Uses the same "sfx/<name>.mp3" pattern as loadSFX, so both must read the same sfxList.
     */
    private void registerSFX () {
        for (String sfx: sfxList) {
            Sound sound = assetManager.get("sfx/" + sfx + ".mp3", Sound.class);
            soundMap.put(sfx, sound);
        }
    }

    /**
     * Call once per frame while loading. Each call lets the manager work for up to 16 ms.
     */
    public void updateLoading () {
        boolean finished = assetManager.update(16);

        if (finished) {
            // Progress is forced to 1 on completion, not taken from the manager.
            loadingProgress = 1;
        } else {
            loadingProgress = assetManager.getProgress();
        }

        if (finished) {
            if (loading) {
                loading = false;
                finishLoad();
                // Fired after finishLoad, so listeners already see the skin, styles, skeletons and
                // sounds.
                API.get(EventModule.class).quickFire(ResourcesFinishLoadingEvent.class);
            }
        } else {
            // Uses a pooled event object from the event module, with progress taken straight from
            // the manager.
            ResourceLoadUpdateEvent event = API.get(EventModule.class).obtainFreeEvent(ResourceLoadUpdateEvent.class);
            event.setProgress(assetManager.getProgress());
            API.get(EventModule.class).fireEvent(event);
        }
    }

    public Sprite createSprite (String regionName) {
        // atlas is set in finishLoad, so calls before loading completes dereference null.
        return atlas.createSprite(regionName);
    }

    public TextureAtlas.AtlasRegion getRegion (String regionName) {
        return atlas.findRegion(regionName);
    }

    /**
     * Not cached, and the tint is passed to the skin as given, not premultiplied as obtainDrawable
     * does.
     */
    public Drawable obtainNewDrawable (String regionName, Color tint) {
        Drawable drawable = uiSkin.newDrawable(regionName, tint);
        return scaleNinePatchBack(drawable);
    }

    public static Drawable getDrawable(String regionName) {
        return API.get(Resources.class).obtainDrawable(regionName, Color.WHITE);
    }

    public static Drawable getDrawable(String regionName, Color tint) {
        return API.get(Resources.class).obtainDrawable(regionName, tint);
    }

    public static Drawable getDrawable(String regionName, Color tint, String fallbackName) {
        return API.get(Resources.class).obtainDrawable(regionName, tint, fallbackName);
    }

    public Drawable obtainDrawable (String regionName) {
        return obtainDrawable(regionName, Color.WHITE);
    }

    /**
     * Builds the key once per region and Color pair. In libGDX, Color.toString gives hex RRGGBBAA,
     * so "button" with white becomes "buttonffffffff".
     */
    private String getKeyFromRegionColor (String regionName, Color color) {
        if (!drawableKeyCache.containsKey(regionName)) drawableKeyCache.put(regionName, new ObjectMap<Color, String>());
        if (!drawableKeyCache.get(regionName).containsKey(color)) {
            drawableKeyCache.get(regionName).put(color, regionName + color.toString());
        }
        return drawableKeyCache.get(regionName).get(color);
    }

    /**
     * Recommended method to obtain drawable as this manages a cache where it stores drawables
     */
    public Drawable obtainDrawable (String regionName, Color tint) {
        // The key is built from the caller's tint, not the premultiplied copy, so the same tint
        // always hits the same cache entry.
        String key = getKeyFromRegionColor(regionName, tint);
        if (drawableCache.containsKey(key)) {
            return drawableCache.get(key);
        }

        // A copy is made so the caller's Color is left as it was. Color (1, 0.5, 0, 0.5) becomes
        // (0.5, 0.25, 0, 0.5).
        Color tintEdit = new Color(tint);
        float a = tintEdit.a;

        tintEdit.r *= a;
        tintEdit.g *= a;
        tintEdit.b *= a;

        Drawable newDrawable = uiSkin.newDrawable(regionName, tintEdit);
        newDrawable = scaleNinePatchBack(newDrawable);
        drawableCache.put(key, newDrawable);
        return newDrawable;
    }

    /**
     * Recommended method to obtain drawable as this manages a cache where it stores drawables
     */
    public Drawable obtainDrawable (String regionName, Color tint, String fallbackName) {
        // The key uses the requested region name even when the fallback is drawn, so the fallback
        // drawable is cached under the original name and returned by later calls for that region
        // and tint.
        String key = getKeyFromRegionColor(regionName, tint);
        if (drawableCache.containsKey(key)) {
            return drawableCache.get(key);
        }

        Color tintEdit = new Color(tint);
        float a = tintEdit.a;

        tintEdit.r *= a;
        tintEdit.g *= a;
        tintEdit.b *= a;

        // Checks the skin of the instance held by API, which is this one when a single instance is
        // registered.
        if(!hasDrawable(regionName)) {
            regionName = fallbackName;
        }

        Drawable newDrawable = uiSkin.newDrawable(regionName, tintEdit);
        newDrawable = scaleNinePatchBack(newDrawable);
        drawableCache.put(key, newDrawable);
        return newDrawable;
    }

    /**
     * True only for regions registered as TextureRegion in the skin, i.e. regions of the main
     * atlas or atlases injected into the skin.
     */
    public static boolean hasDrawable(String regionName) {
        return API.get(Resources.class).uiSkin.has(regionName, TextureRegion.class);
    }

    private Drawable scaleNinePatchBack(Drawable newDrawable) {
        return newDrawable;
    }

    private TextureAtlas getAtlas () {
        return atlas;
    }

    public ParticleEffectDescriptor getEffectDescriptor (String identifier) {
        return particleEffectDescriptors.get(identifier);
    }

    public GameAsset getAssetOrLoadSync(String identifier, GameAssetType type) {
        return getAssetOrLoadSync(identifier, type, "default");
    }
    public GameAsset getAssetOrLoadSync(String identifier, GameAssetType type, String collectionIdentifier) {
        return getAssetOrLoadSync(identifier, type, collectionIdentifier, true);
    }

    /**
     * A collection identifier with no entry leaves talosAssetRepo null and fails on the next line.
     * When the asset is missing, it is queued and loaded in a blocking call. Failures are caught
     * and only printed when reportFailures is true, and the method then returns whatever the
     * repository holds for the identifier.
     */
    public GameAsset getAssetOrLoadSync(String identifier, GameAssetType type, String collectionIdentifier, boolean reportFailures) {
        TalosAssetRepo talosAssetRepo = talosAssetRepoMap.get(collectionIdentifier);
        GdxAssetRepo assetRepo = talosAssetRepo.talosAssetRepo;

        if(!assetRepo.isAssetLoadedForIdentifier(identifier, type)) {
            talosAssetRepo.talosAssetExportStructure.findAsset(identifier, type);
            try {
                AssetDescriptor<GameAsset> assetDescriptorForGameAsset = GameAssetLoader.getAssetDescriptorForGameAsset(talosAssetRepo.talosAssetExportStructure, identifier, type, assetRepo, talosAssetRepo.talosBaseFolder);
                talosAssetRepo.assetManager.load(assetDescriptorForGameAsset);
                // finishLoading completes every task queued on that manager, not only this one.
                // For "default" that is the main manager.
                talosAssetRepo.assetManager.finishLoading();
            } catch (Exception e) {
                if (reportFailures) {
                    e.printStackTrace();
                }
            }
        }

        return assetRepo.getAssetForIdentifier(identifier, type);
    }

    public void unloadGameAsset(GameAsset<?> asset) {
        unloadGameAsset(asset, "default");
    }

    public void unloadGameAsset(GameAsset<?> asset, String collectionIdentifier) {
        TalosAssetRepo talosAssetRepo = talosAssetRepoMap.get(collectionIdentifier);
        // The manager is queried by the string form of the root raw asset's UUID.
        String loadPath = asset.getRootRawAsset().metaData.uuid.toString();

        if(talosAssetRepo.assetManager.isLoaded(loadPath)) {
            // Unload lowers the manager's reference count, and finishLoading then processes that
            // change before the check below.
            talosAssetRepo.assetManager.unload(loadPath);
            talosAssetRepo.assetManager.finishLoading();
        }

        // The repository entry is dropped only once the manager no longer holds the asset, so an
        // asset with other references stays available.
        if(!talosAssetRepo.assetManager.isLoaded(loadPath)) {
            talosAssetRepo.talosAssetRepo.unloadAsset(asset);
        }
    }

    public void removeAndDisposeAtlas(TextureAtlas atlas) {
        // copy, since the atlas region list is modified while going through it
        Array<TextureAtlas.AtlasRegion> regions = new Array<>(atlas.getRegions());

        // Each region leaves the given atlas, the main atlas and, through MiscUtils, the skin.
        // Working on the copy avoids changing the list being looped over.
        for (TextureAtlas.AtlasRegion region : regions) {
            MiscUtils.fuckPotentialDrawableOutOfSkin(uiSkin, region);
            atlas.getRegions().removeValue(region, true);
            this.atlas.getRegions().removeValue(region, true);
        }

        // Only white-tinted cache entries are removed. Drawables cached with other tints for these
        // regions stay in drawableCache.
        for (TextureAtlas.AtlasRegion region : regions) {
            String key = getKeyFromRegionColor(region.name, Color.WHITE);
            drawableCache.remove(key);
        }

        // Disposed last, after no cached or skin entry refers to its regions by name.
        atlas.dispose();
    }

    /**
     * Regions go into both the skin and the main atlas region list, so obtainDrawable, getRegion
     * and createSprite can all find them. The atlas is kept so dispose can release its textures.
     */
    public void injectAtlas(TextureAtlas atlas) {
        uiSkin.addRegions(atlas);
        this.atlas.getRegions().addAll(atlas.getRegions());
        additionalAtlases.add(atlas);
    }

    /**
     * Keeps one such atlas at a time. The previous injection's regions are removed first, the new
     * regions are added, white-tinted cache entries for the new names are dropped, and then the
     * previous atlas is disposed.
     */
    public void injectASMAtlas (TextureAtlas atlas) {
        {
            Array<TextureAtlas.AtlasRegion> regions = injectedRegions;
            for (TextureAtlas.AtlasRegion region : regions) {
                MiscUtils.fuckPotentialDrawableOutOfSkin(uiSkin, region);
                this.atlas.getRegions().removeValue(region, true);
            }
        }
        injectedRegions.clear();
        injectedRegions.addAll(atlas.getRegions());

        uiSkin.addRegions(atlas);
        this.atlas.getRegions().addAll(atlas.getRegions());

        {
            // Removing these entries makes obtainDrawable build new drawables for region names
            // that may have been cached from an earlier atlas.
            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            for (TextureAtlas.AtlasRegion region : regions) {
                String key = getKeyFromRegionColor(region.name, Color.WHITE);
                drawableCache.remove(key);
            }
        }

        if(injectedSingleASMAtlas != null) {
            injectedSingleASMAtlas.dispose();
        }
        injectedSingleASMAtlas = atlas;
    }

    /**
     * Loads a Talos project synchronously into its own TrackingAssetManager and blocks until its
     * prefabs, VFX and routines are ready. Throws GdxRuntimeException, listing the folder's
     * entries, when assetExport.json is missing.
     */
    public void loadAndInjectTalosProject(FileHandle projectFolder, String collectionIdentifier) {
        TalosAssetRepo talosRepo = new TalosAssetRepo();
        if(talosAssetRepoMap.containsKey(collectionIdentifier)) {
            TalosAssetRepo assetRepo = talosAssetRepoMap.get(collectionIdentifier);
            // Any manager already registered under this identifier is disposed before the new
            // project is read.
            assetRepo.assetManager.dispose();
        }

        talosRepo.talosFile = projectFolder.child("assetExport.json");

        // create talos game asset repo
        if(talosRepo.talosFile.exists()) {
            // Stored under the requested identifier before parsing, and again below under the
            // export's talosIdentifier, so both names reach the same repo.
            talosAssetRepoMap.put(collectionIdentifier, talosRepo);
            AssetManager assetManager = new TrackingAssetManager();
            InternalFileHandleResolver internalFileHandleResolver = new InternalFileHandleResolver();
            LocalFileHandleResolver localFileHandleResolver = new LocalFileHandleResolver();

            // The loaders mirror the main manager's, so the project's dependencies resolve the
            // same way.
            assetManager.setLoader(FreeTypeFontGeneratorPMA.class, new FreeTypeFontGeneratorLoaderWithFallback(localFileHandleResolver));
            assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoaderWithRemoteSupport(internalFileHandleResolver));

            assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader(internalFileHandleResolver));
            assetManager.setLoader(TextureAtlas.class, new TextureAtlasLoader(internalFileHandleResolver));
            assetManager.setLoader(Skin.class, new SkinLoader(internalFileHandleResolver));
            assetManager.setLoader(Music.class, new MusicLoader(internalFileHandleResolver));
            assetManager.setLoader(Sound.class, new SoundLoader(internalFileHandleResolver));
            assetManager.setLoader(GdxAssetRepo.class, new GdxAssetRepoLoader(internalFileHandleResolver));
            assetManager.setLoader(GameAsset.class, new GameAssetLoader(internalFileHandleResolver) {
                // The override handles atlases the same way as the main manager's loader but
                // reports nothing to onUpdate, so these textures do not add to totalBytes.
                @Override
                public GameAsset loadSync(AssetManager manager, String fileName, FileHandle file, GameAssetLoaderParam parameter) {
                    GameAsset asset = super.loadSync(manager, fileName, file, parameter);

                    if(asset.type == GameAssetType.ATLAS) {
                        Iterator<Texture> it = ((TextureAtlas)asset.getResource()).getTextures().iterator();
                        while (it.hasNext()) {
                            Texture tex = it.next();
                            int size = tex.getWidth() * tex.getHeight() * 4;
                        }
                    }

                    return asset;
                }
            });
            assetManager.setLoader(RemoteResource.class, new DynamicResourceDepLoader(internalFileHandleResolver));

            talosRepo.talosAssetRepo = new GdxAssetRepo();
            RuntimeContext runtimeContext = RuntimeContext.getInstance();

            talosRepo.talosBaseFolder = talosRepo.talosFile.parent();

            Json json = new Json();
            talosRepo.talosAssetExportStructure = json.fromJson(GameAssetsExportStructure.class, talosRepo.talosFile);
            talosRepo.talosAssetExportStructure.buildLayerIndices();

            // make a new runtime context for these assets
            RuntimeContext.TalosContext ctx = new RuntimeContext.TalosContext(talosRepo.talosAssetExportStructure.talosIdentifier);
            ctx.setBaseAssetRepository(talosRepo.talosAssetRepo);
            talosAssetRepoMap.put(talosRepo.talosAssetExportStructure.talosIdentifier, talosRepo);
            runtimeContext.registerContext(ctx.getIdentifier(), ctx);


            Array<String> addedIdentifiers = new Array<>();
            for(int i = 0; i < talosRepo.talosAssetExportStructure.gameAssets.size; i++) {
                GameAssetExportStructure gameAsset = talosRepo.talosAssetExportStructure.gameAssets.get(i);
                if(addedIdentifiers.contains(gameAsset.identifier, false)) {
                    continue;
                }
                // ROUTINE assets are preloaded here as well, unlike loadTalos, which queues only
                // PREFAB and VFX.
                if(gameAsset.type == GameAssetType.PREFAB || gameAsset.type == GameAssetType.VFX || gameAsset.type == GameAssetType.ROUTINE) { // prefabs, vfx and routines are loaded by default
                    AssetDescriptor<GameAsset> assetDescriptor = GameAssetLoader.getAssetDescriptorForGameAsset(talosRepo.talosAssetExportStructure, gameAsset, talosRepo.talosAssetRepo, talosRepo.talosBaseFolder);
                    assetManager.load(assetDescriptor);
                }
            }

            // Blocks until every queued asset and its dependencies are loaded.
            assetManager.finishLoading();

            // The manager is stored on the repo only after loading finishes, which is the point
            // from which getAssetOrLoadSync and unloadGameAsset can use it.
            talosRepo.assetManager = assetManager;
        } else {
            // The error message lists the names of the folder's direct entries, one per line, to
            // show what was found.
            CharArray out = new CharArray();
            FileHandle[] list = projectFolder.list();
            for (FileHandle fi: list) {
                String name = fi.name();
                out.append(name + "\n");
            }
            throw new GdxRuntimeException("No talos repo found, critical\n " + out.toString());
        }
    }

    public String getLoadingMessage () {
        return loadingMessage;
    }

    private void setSpacing (FreetypeFontLoaderPMA.FreeTypeFontLoaderPMAParameter font) {
    }
}
