/*
 * Locates the files of an ASM rush pack, either downloaded or under a local "asmpacks" folder, and
 * turns each injected download stage into ready-to-use data. The preview stage loads the event
 * icon texture. The model-data stage parses the balance and rewards XML into balance and reward
 * objects. The main-assets stage parses the map's level data and keeps handles to the characters
 * and survivors files. Every inject call also fires the injection-completed event and returns a
 * promise that combines the base class's injection with one completed on a later frame. Getters
 * expose the parsed results until dispose releases the icon texture and drops every reference.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.awesome.ASMResourceInjectionCompletedEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.readers.UnifiedRewardReaderUtils;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;
import com.dralevia.zombieoutpost.resources.ResourceCategory;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.resources.ARushResourceProvider;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASMRushResourceProvider extends ARushResourceProvider<ASMRushModel> {
    private static final Logger log = LoggerFactory.getLogger(ASMRushResourceProvider.class);

    /**
     * Static, so it switches every provider at once between local files and downloaded ones; when
     * true, inject appends ".xml" to the balance and rewards names.
     */
    public static boolean ASM_LOCAL = false;

    @Getter
    private ASMLteBalance balance;
    @Getter
    private UnifiedRewardsData rewards;
    @Getter
    private XmlReader.Element levelDataXML;
    @Getter
    private LevelData levelData;
    /**
     * Reused for every parse in inject and set to null by dispose, so inject needs a provider that
     * has not been disposed.
     */
    XmlReader xmlReader = new XmlReader();
    @Getter
    private FileHandle charactersXMLHandle;
    @Getter
    private FileHandle survivorsXMLHandle;
    @Getter
    private TextureRegion iconTexture;

    public ASMRushResourceProvider(ASMRushModel model) {
        super(model);

    }

    @Override
    protected boolean isLocal() {
        return ASM_LOCAL;
    }

    private FileHandle getBaseFolderForMap(String mapName) {
        return getBaseASMFileHandle().child("maps").child(mapName);
    }

    private FileHandle getBaseASMFileHandle() {
        return getUsualBaseFolder("asmpacks");
    }

    /**
     * Resolves through the GLOBAL_DATA category with the name exactly as the given model holds it.
     * Unlike inject, it adds no ".xml" suffix.
     */
    public FileHandle getBalanceFile(ASMRushModel model) {
        return mapCategoryAndIdentifierToFileHandle(model.getBalanceName(), ResourceCategory.GLOBAL_DATA, false);
    }

    public FileHandle getPreviewDir(ASMRushModel model) {
        return mapCategoryAndIdentifierToFileHandle(model.getMapName(), ResourceCategory.ASM_PREVIEW, true);
    }

    public FileHandle getRewardsFile(ASMRushModel model) {
        return mapCategoryAndIdentifierToFileHandle(model.getRewardsName(), ResourceCategory.GLOBAL_DATA, false);
    }

    @Override
    protected void injectUI(DownloadGroup group) {
        // Each identifier loads the "uiatlas.atlas" file from its own folder and hands the atlas
        // to Resources. The UC currency drawable is then looked up again, after that atlas has
        // been injected.
        for (String identifier : group.identifiers) {
            String fullAtlasName = "uiatlas.atlas";
            FileHandle markAtlas = mapCategoryAndIdentifierToFileHandle(identifier, group).child(fullAtlasName);
            TextureAtlas uiAtlas = new TextureAtlas(markAtlas);
            Resources r = API.get(Resources.class);
            r.injectASMAtlas(uiAtlas);

            Currency.UC.setDrawable(Resources.getDrawable("asm/ui-asm-uc"));
        }
    }

    @Override
    public GdxPromise<Void> inject(RushResourceDownloadType type) {
        // The base injection runs first. Only one of the type branches below matches, because each
        // one compares against a different constant.
        GdxPromise<Void> baseInjectPromise = super.inject(type);

        GdxPromise<Void> localPromise = new GdxPromise<>();
        // The returned promise combines the base promise with localPromise. localPromise is
        // completed only by the runnable posted at the end.
        GdxPromiseAll promiseAll = GdxPromiseAll.make(localPromise, baseInjectPromise);

        if (type == RushResourceDownloadType.PREVIEW_ASSETS) {
            FileHandle previewDir = mapCategoryAndIdentifierToFileHandle(this.getModel().getMapName(), ResourceCategory.ASM_PREVIEW, true);
            FileHandle previewIconPath = previewDir.child("ui-asm-event-icon.png");
            // This texture belongs to the provider, and dispose frees it through this region.
            iconTexture = new TextureRegion(new Texture(previewIconPath));
        }

        if (type == RushResourceDownloadType.MODEL_DATA) {
            // Local files are named with an extension and downloaded ones are not. For example, a
            // balance name "b1" is read from globaldata/b1.xml locally and from the resolved "b1"
            // entry otherwise.
            String balanceName = isLocal() ? getModel().getBalanceName() + ".xml" : getModel().getBalanceName();

            FileHandle balanceFile = mapCategoryAndIdentifierToFileHandle(balanceName, ResourceCategory.GLOBAL_DATA, false);

            String rewardsName = isLocal() ? getModel().getRewardsName() + ".xml" : getModel().getRewardsName();

            FileHandle rewardsFile = mapCategoryAndIdentifierToFileHandle(rewardsName, ResourceCategory.GLOBAL_DATA, false);

            // Both files are parsed on the calling thread. A missing or malformed file throws out
            // of inject before the event fires and before any promise is returned.
            XmlReader.Element balanceXML = xmlReader.parse(balanceFile);

            XmlReader.Element rewardsXML = xmlReader.parse(rewardsFile);

            balance = new ASMLteBalance();
            balance.loadFromXml(balanceXML);

            rewards = new UnifiedRewardsData();
            RealmClient realmClient = API.get(RealmClient.class);
            // The barrier rank splits from the realm config are set before the readers below fill
            // the rewards object.
            rewards.setBarrierSplits(realmClient.getRealmConfigCache().getAsmBarrierRankSplits());


            UnifiedRewardReaderUtils utils = GameData.get().getUnifiedRewardReaderUtils();
            utils.loadASMFromXml(rewards, rewardsXML);
            // Extra ASM rewards are read from the balance XML, not from the rewards XML.
            utils.loadASMExtraFromXml(rewards, balanceXML);

        }

        if (type == RushResourceDownloadType.MAIN_ASSETS) {
            FileHandle asmDataDirectory = mapCategoryAndIdentifierToFileHandle(
                    this.getModel().getMapName(),
                    ResourceCategory.ASM_DATA,
                    true);

            // The level file is named after the map. For map "m1" it is data/m1.xml inside that
            // map's ASM_DATA folder.
            String mapDataName = this.getModel().getMapName() + ".xml";
            FileHandle mapDataHandle = asmDataDirectory.child(mapDataName);

            levelDataXML = xmlReader.parse(mapDataHandle);
            levelData = new LevelData(levelDataXML);

            // Only handles are kept here; these two files are not read during injection.
            charactersXMLHandle = asmDataDirectory.child("characters.xml");
            survivorsXMLHandle = asmDataDirectory.child("survivors.xml");
        }

        EventModule eventModule = API.get(EventModule.class);

        // Fired synchronously on every inject, whatever the type, before the local promise
        // completes.
        eventModule.quickFire(ASMResourceInjectionCompletedEvent.class);
        // Posting the completion defers it to a later frame instead of finishing inside this call.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                localPromise.complete(null);
            }
        });


        return promiseAll;
    }

    @Override
    protected FileHandle mapCategoryAndIdentifierToLocalFileHandle(String identifier, ResourceCategory category) {
        switch (category) {
            case ASM_SOUNDBANKS:
                return getBaseFolderForMap(identifier).child("soundbanks");
            case ASM_UI:
                return getBaseFolderForMap(identifier).child("ui");
            case ASM_TALOS:
                return getBaseFolderForMap(identifier).child("talos");
            case ASM_PREVIEW: {
                return getBaseFolderForMap(identifier).child("preview");
            }
            case ASM_DATA:
                return getBaseFolderForMap(identifier).child("data");
            case GLOBAL_DATA: {
                return getBaseASMFileHandle().child("globaldata").child(identifier);
            }
            case ASM_LOCALIZATION: {
                return getBaseFolderForMap(identifier).child("localization");
            }
        }

        throw new GdxRuntimeException("Category not supported: " + category.getType());
    }

    @Override
    public Array<DownloadGroup> getDownloadGroupsForType(RushResourceDownloadType type, ASMRushModel model) {
        // The map, balance and rewards names of the given model select the groups from the
        // catalog.
        return DownloadGroupsCatalog.getAsmRushDownloadGroups(type, model.getMapName(), model.getBalanceName(), model.getRewardsName());
    }

    @Override
    public void dispose() {
        super.dispose();
        if (iconTexture != null) {
            // The texture is freed through the region; the region itself holds no other resource.
            iconTexture.getTexture().dispose();
        }

        // References are cleared after the base dispose so the parsed data can be collected. After
        // this the getters return null.
        balance = null;
        rewards = null;

        levelDataXML = null;
        levelData = null;
        xmlReader = null;
        charactersXMLHandle = null;
        survivorsXMLHandle = null;
    }
}
