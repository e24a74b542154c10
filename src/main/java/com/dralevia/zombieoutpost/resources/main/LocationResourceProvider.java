/*
 * Loads game resources into the engine in two stages. The first is one global pass that fills the
 * GameData singleton and injects shared localization, a UI atlas, a Talos project and soundbanks.
 * The second runs per location and injects only the categories listed in that location's download
 * groups. Subclasses supply every file handle and the download entry points, while this class
 * keeps two maps keyed by location identifier. One map marks which locations are fully injected
 * and the other holds the texture atlas each location owns, so disposeLocation can release it
 * later.
 */
package com.dralevia.zombieoutpost.resources.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.dralevia.zombieoutpost.resources.DownloadCallback;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for platform-specific providers: the concrete subclass decides where each file lives, and
 * the shared injection, readiness and disposal logic here builds on those handles.
 */
public abstract class LocationResourceProvider {

    /**
     * Fixed resource names, exposed to subclasses as protected constants.
     */
    protected static final String LOCATION_RESOURCE = "locations";
    protected static final String QUESTS_RESOURCE = "main-quests";
    protected static final String SURVIVORS_RESOURCE = "survivors";

    protected static final String SHOVELS_LEVELS_FOR_SKINS_RESOURCE = "shovel-for-skins-levels";
    protected static final String SHOVELS_LEVELS_FOR_SKINS_LEVEL_UP_COSTS_RESOURCE = "shovel-for-skins-level-up-costs";

    protected static final String BOOKS = "books";
    protected static final String BOOK_CONFIG = "book-config";
    protected static final String PET_CONFIG = "pet-config";

    protected static final String POWER_CONFIG = "power-config";

    protected static final String SHOVEL_OFFER_DATA = "shovel-offer-data";
    protected static final String TIME_QUEST_DATA = "time-quest-data";
    protected static final String LF_CONFIG = "lf-config";
    protected static final String LF_QUEST_CONFIG = "lf-questsconfig";
    protected static final String TACTICAL_CONFIG = "tactical-config";
    protected static final String PET_RUN = "pet-run";
    protected static final String ENDLESS_GRAVEYARD = "endless-graveyard";

    protected static final String ZOMBIE_HUNT = "zombie-hunt";
    protected static final String TRADE_BOOSTS = "trade-boosts";
    protected static final String FIGHT_BOOSTS = "fight-boosts";
    protected static final String GLOBAL_BOOSTS = "global-boosts";
    protected static final String PERMANENT_PERKS = "permanent-perks";
    protected static final String PEACEFUL_GEAR_BALANCE = "peaceful-gear-balance";
    protected static final String TIMED_PERKS = "timed-perks";
    protected static final String VIP_REWARDS = "vip-rewards";
    protected static final String FIGHT_BALANCE = "fight-balance";
    protected static final String TRADE_BALANCE = "trade-balance";
    protected static final String FUNDS = "funds";
    protected static final String FIGHT_BONUS_SKILLS = "fight-bonus-skills";

    protected static final String OFFERS = "offers";
    protected static final String GUILDS = "guilds";
    protected static final String CUSTOM_CURRENCIES = "custom-currencies";
    protected static final String AVATARS = "avatars";
    protected static final String DRONE_BALANCE = "drone-balance";
    protected static final String DRONE_PARTS = "drone-parts";

    protected static final String CHARACTERS_RESOURCE = "characters";
    protected static final String TITLES = "titles";
    protected static final String FRAMES = "frames";
    protected static final String ARENA_REWARDS = "arena-rewards";
    protected static final String GEAR_BLUEPRINTS = "gear-blueprints";
    protected static final String SPINNER = "spinner";
    protected static final String TRADE_GEAR = "trade-gear";
    protected static final String STREAK = "daily-streak";
    protected static final String TACTICAL_ITEMS = "tactical-items";
    protected static final String SPECIALIZATIONS = "specs";
    protected static final String FARM_CONFIG = "farm-config";
    protected static final String PETS = "pets";
    protected static final String LF_QUESTS = "lf-quests";
    protected static final String NEW_CONVERSATIONS = "conversations";
    protected static final String ARENA_SHOP = "arena-shop";
    protected static final String ARENA_FAKE_FIGHTS = "arena-fake-fights";
    protected static final String SKU_LIST = "sku-list";

    protected static final String SUBSCRIPTIONS = "subscriptions";

    protected static final String CHESTS = "chests";
    protected static final String LIBRARY_RUN = "library-run";
    protected static final String RUSH_CONFIG = "rush-config";
    protected static final String UTA_RUSH_CONFIG = "uta-rush-config";

    protected static final String FAME_POINTS = "fame-point-rewards";

    protected static final String RESCUE_ENEMIES = "rescue-enemies";

    protected static final String SHOVEL_REWARD_AMOUNTS = "shovel-reward-amounts";

    protected static final String GEAR_UPGRADE_AMOUNTS = "gear-upgrade-amounts";

    protected static final String HERBS = "herbs";
    protected static final String MILITARY_GEAR_SKINS = "military-gear-skins";
    protected static final String MILITARY_GEAR_SKIN_GROUPS = "military-gear-skin-groups";

    protected static final String GLOBAL_DATA_SOUNDBANKS = "data-soundbanks";
    protected static final String GLOBAL_MAIN_SOUNDBANKS = "main-soundbanks";

    protected static final String GLOBAL_UI = "global-ui";
    protected static final String GLOBAL_TALOS = "global-talos";


    protected static final String UNIVERSAL_RESOURCE_SYSTEM = "universal-resource-system";

    /**
     * One logger shared by every subclass, since it is keyed to this base class.
     */
    protected static final Logger logger = LoggerFactory.getLogger(LocationResourceProvider.class);


    /**
     * Locations whose injection finished, keyed by location identifier. An entry is added only as
     * the last step of injectAllResources, so a location whose injection throws partway is never
     * marked as injected.
     */
    protected ObjectMap<String, LocationModel> locationsInjected = new ObjectMap<>();

    /**
     * Per-location resources that must be released later, keyed by location identifier. An entry
     * is added at the start of injectAllResources, before any group is processed, and removed in
     * disposeLocation.
     */
    protected ObjectMap<String, LocationModelResources> injectedResources = new ObjectMap<>();

    /**
     * Root under which getLocationFolder and getLocationGlobalDataFolder build their paths.
     */
    abstract protected FileHandle getBaseLocationFolder();

    abstract public FileHandle getLevelHandle(LocationModel locationModel, String levelName);

    abstract protected FileHandle getBaseFolderForLocalization(LocationModel locationModel);
    abstract protected FileHandle getBaseFolderForTalos(LocationModel locationModel);
    abstract protected FileHandle getBaseFolderForUI(LocationModel locationModel);
    abstract protected FileHandle getBaseFolderForSoundbanks(LocationModel locationModel);

    abstract protected FileHandle getBaseFolderForGlobalLocalization();
    abstract protected FileHandle getBaseFolderForGlobalTalos();
    abstract protected FileHandle getBaseFolderForGlobalUI();

    abstract public FileHandle getFrameHandle();
    abstract public FileHandle getTitleHandle();
    abstract protected FileHandle getFightBonusSkillsHandle();
    abstract protected FileHandle getArenaRewardsHandle();
    abstract protected FileHandle getItemsBlueprintsHandle();
    abstract protected FileHandle getSpinnerDataHandle();
    abstract protected FileHandle getTradeGearHandle();
    abstract protected FileHandle getStreakHandle();
    abstract protected FileHandle getTacticalItemsHandle();
    abstract protected FileHandle getSpecsHandle();
    abstract protected FileHandle getPetsHandle();

    public abstract FileHandle getMainQuestsHandle();
    public abstract FileHandle getLFQuestsHandle();

    abstract protected FileHandle getGlobalDataSoundBanksHandle();
    abstract protected FileHandle getGlobalSoundBanksHandle();
    abstract protected FileHandle getFundsDataHandler();
    abstract public FileHandle getAvatarHandle();
    abstract public FileHandle getOffersHandler();
    abstract public FileHandle getCustomCurrenciesHandle();

    abstract protected FileHandle getGuildsHandle();


    abstract protected FileHandle getGlobalBoostsHandle();

    abstract protected FileHandle getPeacefulGearBalanceHandle();

    abstract protected FileHandle getVipRewardsHandle();
    abstract protected FileHandle getShovelOfferDataHandle();
    abstract protected FileHandle getFightBalanceHandle();
    abstract protected FileHandle getPowerConfigHandle();
    abstract protected FileHandle getTimedPerksHandle();
    abstract protected FileHandle getFightBoostsHandle();
    abstract protected FileHandle getTradeBoostsHandle();
    abstract protected FileHandle getPermanentPerksHandle();
    abstract protected FileHandle getZombieHuntHandle();
    abstract protected FileHandle getEndlessGraveyardHandle();
    abstract protected FileHandle getPetRunHandle();
    abstract protected FileHandle getLibraryRunHandle();
    abstract protected FileHandle getFamePointsHandle();
    abstract protected FileHandle getSubscriptionsHandle();
    abstract protected FileHandle getDroneBalanceHandle();
    abstract protected FileHandle getDronePartsHandle();

    abstract public FileHandle getCharactersHandle();
    abstract public FileHandle getSurvivorsHandle();

    abstract public FileHandle getShovelForSkinsLevelsHandle();
    abstract public FileHandle getShovelForSkinsLevelUpCostsHandle();

    public abstract FileHandle getTimeQuestDataHandle();
    abstract protected FileHandle getTacticalConfigHandle();

    abstract public FileHandle getMiscConfigsHandle();

    abstract protected FileHandle getShovelRewardAmountsHandle();

    abstract protected FileHandle getGearUpgradeAmountsHandle();

    abstract protected FileHandle getHerbsHandle();
    abstract protected FileHandle getTradeBalanceHandle();
    abstract protected FileHandle getMilitaryGearSkinsHandle();
    abstract protected FileHandle getMilitaryGearSkinGroupsHandle();

    abstract protected FileHandle getChestsHandle();

    abstract public FileHandle getLocationsHandle();
    abstract protected FileHandle getRushConfigHandle();
    abstract protected FileHandle getUTARushConfigHandle();

    abstract protected FileHandle getURSHandle();

    abstract protected FileHandle getRescueEnemiesHandle();

    abstract protected FileHandle getFarmConfigHandle();

    abstract protected FileHandle getBooksHandle();
    abstract protected FileHandle getBookConfigHandle();
    abstract protected FileHandle getPetConfigHandle();


    /**
     * Download entry point implemented by the subclass; the callback and the start-screen flag are
     * passed straight through to its implementation.
     */
    abstract public void startDownloadingLocationData(LocationModel locationModel, DownloadCallback callback,
                                                      boolean isStartScreen);

    abstract public void startLoadingGlobalData(DownloadCallback callback);

    abstract public FileHandle getArenaFakeFightsHandle();
    abstract public FileHandle getSkuListHandler();
    abstract public FileHandle getGunsHandle();

    abstract public FileHandle getLfConfigHandle();
    abstract public FileHandle getLFQuestConfigHandle();

    abstract protected FileHandle getArenaShopHandle();
    abstract public FileHandle getNewConversationsHandle();

    /**
     * Loads all global resources in a fixed order: the combined localization bundle first, then
     * every GameData table, then the global UI atlas, the global Talos project and both soundbank
     * folders. The completion event is fired last, through the render thread. Any failing step
     * throws out of this method, so the event is never posted for a partial load.
     */
    public void injectGlobalResources () {

        // localization
        API.get(Localization.class).injectIntoBundle(getBaseFolderForGlobalLocalization().child("combined"));

        // data
        GameData.get().loadFightBoosts();
        // Each call fills a part of the GameData singleton; they run one after another on the
        // calling thread in the order written here.
        GameData.get().loadMissionBoosts();
        GameData.get().loadTradeBoosts();
        GameData.get().loadPermanentPerks();
        GameData.get().loadTimedPerks();
        GameData.get().loadPeacefulGearBalance();
        GameData.get().loadVipRewardsData();
        GameData.get().loadShovelOffersData();
        GameData.get().loadDynamicCurrencyRewardData();

        GameData.get().loadSkuData();
        GameData.get().loadFightBalance();
        GameData.get().loadPowerConfig();
        GameData.get().loadOffers();

        GameData.get().loadGuns();

        GameData.get().loadMilitaryGearSkins();
        GameData.get().loadMilitaryGearSkinsGroups();
        GameData.get().loadChests();
        GameData.get().loadSubscriptionsData();

        GameData.get().loadZombieHuntData();
        GameData.get().loadEndlessGraveyardData();
        GameData.get().loadPetRunData();
        GameData.get().loadLibraryRunData();

        GameData.get().loadFamePointsData();

        GameData.get().loadCustomCurrencies();

        // Missions and main quests are loaded through sub-objects of GameData rather than through
        // direct methods on it.
        GameData.get().getMissionGameData().loadMissionsCSVData();
        GameData.get().getMainGameQuestsGameData().load();

        GameData.get().loadSurvivorsData();

        GameData.get().loadLocationData();
        GameData.get().loadArenaShopData();

        GameData.get().loadTimeQuestGameData();

        GameData.get().loadCharactersData();
        GameData.get().loadAvatarsData();

        GameData.get().loadRushShopRewardsData();
        GameData.get().loadFunds();

        GameData.get().loadStreakData();
        GameData.get().loadTradeBalance();

        GameData.get().loadSpinnerData();

        GameData.get().loadTradeGearData();

        GameData.get().loadRescueEnemiesData();

        GameData.get().loadDroneBalance();
        GameData.get().loadDroneParts();

        GameData.get().loadFightBonusSkillsData();

        GameData.get().loadFramesData();
        GameData.get().loadTitlesData();

        GameData.get().loadArenaRewards();

        GameData.get().loadTacticalsData();

        GameData.get().loadFarmData();

        GameData.get().loadBooksData();
        GameData.get().loadSpecData();

        GameData.get().loadPetsData();

        GameData.get().loadClansData();

        GameData.get().loadURSData();

        GameData.get().loadLiveFightConfig();
        GameData.get().loadLFQuestsData();
        GameData.get().loadLFQuestConfigData();
        GameData.get().loadNewConversationsData();

        GameData.get().loadArenaFakeFightsData();

        GameData.get().loadMiscConfigs();

        // global ui atlas
        FileHandle liftUIAtlasFile = getBaseFolderForGlobalUI().child("uiatlas.atlas");
        // Building a TextureAtlas loads its page textures, which in libGDX requires the GL
        // context.
        TextureAtlas atlas = new TextureAtlas(liftUIAtlasFile);
        // This global atlas is not stored in injectedResources, so disposeLocation never disposes
        // it.
        API.get(Resources.class).injectAtlas(atlas);

        // talos
        FileHandle liftTalosFile = getBaseFolderForGlobalTalos();
        // The project is registered under the name "global-talos", the same string as the
        // GLOBAL_TALOS constant.
        API.get(Resources.class).loadAndInjectTalosProject(liftTalosFile, "global-talos");

        // inject soundbanks
        FileHandle dataLiftSoundBanksHandle = getGlobalDataSoundBanksHandle();
        FileHandle liftSoundBanksHandle = getGlobalSoundBanksHandle();
        // The data soundbanks are checked before anything is injected, so a missing data folder
        // aborts with no audio added. A missing main folder is only detected after the data bank
        // has already been injected.
        if (!dataLiftSoundBanksHandle.exists()) {
            throw new GdxRuntimeException("No global soundbanks data found");
        }
        API.get(AudioController.class).injectAudioBankFromSoundbanksDir(dataLiftSoundBanksHandle);
        if (!liftSoundBanksHandle.exists()) {
            throw new GdxRuntimeException("No global soundbanks found");
        }
        API.get(AudioController.class).injectAudioBankFromSoundbanksDir(liftSoundBanksHandle);


        // The cast throws ClassCastException unless the running application listener is an
        // EngineGameAdapter.
        EngineGameAdapter adapter = (EngineGameAdapter) Gdx.app.getApplicationListener();
        adapter.getSplash();

        // Posting to the render thread delays the event until the next frame on the GL thread,
        // after every injection above has finished.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                API.get(EventModule.class).quickFire(GlobalLocationDataInjectedEvent.class);
            }
        });
    }

    /**
     * True only between a completed injectAllResources and the matching disposeLocation for the
     * same identifier.
     */
    public boolean locationIsInjected(LocationModel locationModel) {
        return locationsInjected.containsKey(locationModel.getLocationIdentifier());
    }

    /**
     * Injects one location's resources by walking the download groups the catalog lists for its
     * identifier. Only the four handled categories do anything; any other category falls through
     * the switch untouched. For example, a location whose groups are LOCATION_UI and
     * LOCATION_SOUNDBANKS gets an atlas and audio but no localization or Talos project.
     */
    public void injectAllResources (LocationModel locationModel) {

        LocationModelResources modelResources = new LocationModelResources();
        // The record is registered before any loading happens, so it exists even if a later step
        // throws. Its uiAtlas stays null when the location has no LOCATION_UI group.
        injectedResources.put(locationModel.getLocationIdentifier(), modelResources);

        Array<DownloadGroup> locationDownloadGroups = getLocationDownloadGroups(locationModel);
        for (DownloadGroup locationDownloadGroup : locationDownloadGroups) {

            switch (locationDownloadGroup.category) {

                case LOCATION_LOCALIZATION -> {
                    // localization
                    FileHandle localeBundleDir = getBaseFolderForLocalization(locationModel);
                    // Location strings are merged into the same bundle as the global ones, read
                    // from the "combined" child folder.
                    API.get(Localization.class).injectIntoBundle(localeBundleDir.child("combined"));
                }
                case LOCATION_UI -> {
                    // location ui atlas
                    FileHandle uiAtlasHandle = getBaseFolderForUI(locationModel).child("uiatlas.atlas");
                    TextureAtlas atlas = new TextureAtlas(uiAtlasHandle);
                    API.get(Resources.class).injectAtlas(atlas);
                    // Kept so that disposeLocation can remove this exact atlas from Resources and
                    // dispose it.
                    modelResources.setUiAtlas(atlas);
                }
                case LOCATION_TALOS -> {
                    FileHandle talosHandle = getBaseFolderForTalos(locationModel);
                    // The Talos project is registered under the location identifier itself, for
                    // example "desert".
                    API.get(Resources.class).loadAndInjectTalosProject(talosHandle, locationModel.getLocationIdentifier());

                    // kinda hardcoding
                    if (locationModel.getLocationIdentifier().equalsIgnoreCase("desert")) {
                        API.get(Prefabs.class).loadDesertPrefabs("desert");
                    }
                }
                case LOCATION_SOUNDBANKS -> {
                    // inject soundbanks
                    FileHandle liftSoundBanksHandle = getBaseFolderForSoundbanks(locationModel);
                    // Unlike the global soundbanks, a missing location soundbank folder is not an
                    // error; it is only logged.
                    if (liftSoundBanksHandle.exists()) {
                        API.get(AudioController.class).injectAudioBankFromSoundbanksDir(liftSoundBanksHandle);
                    } else {
                        logger.info("No soundbanks found for location: " + locationModel.getLocationIdentifier());
                    }
                }
            }

        }

        // The location is marked as injected only after every group has been processed.
        locationsInjected.put(locationModel.getLocationIdentifier(), locationModel);
    }

    /**
     * Reverses injectAllResources for one location: it clears both map entries and disposes the
     * stored UI atlas. It requires a prior injectAllResources for the same identifier; otherwise
     * the lookup returns null and reading uiAtlas throws NullPointerException.
     */
    public void disposeLocation(LocationModel locationModel) {
        // Disposing GL textures must happen on the libGDX thread, so this check runs before any
        // state is touched.
        ThreadUtils.gdxThreadSafetyCheck();

        // The location is unmarked first, so locationIsInjected already reports false while its
        // resources are being released.
        locationsInjected.remove(locationModel.getLocationIdentifier());
        LocationModelResources locationModelResources = injectedResources.get(locationModel.getLocationIdentifier());

        API.get(Resources.class).removeAndDisposeAtlas(locationModelResources.uiAtlas);
        injectedResources.remove(locationModel.getLocationIdentifier());
    }

    /**
     * A location is ready when every one of its download groups has a hash. For example, with
     * groups UI and TALOS where only UI has a hash, the loop returns false at TALOS. If the
     * catalog lists no groups, the loop does not run and the result is true.
     */
    public boolean locationIsReadyToPlay(LocationModel locationModel) {
        Array<DownloadGroup> locationDownloadGroups = getLocationDownloadGroups(locationModel);
        for (DownloadGroup locationDownloadGroup : locationDownloadGroups) {

            if (!locationDownloadGroup.hasHash()) {
                return false;
            }

        }
        return true;
    }

    /**
     * Global groups come straight from the catalog; subclasses can override this to change the
     * set.
     */
    protected Array<DownloadGroup> getGlobalDownloadGroups() {
        return DownloadGroupsCatalog.getLocationGlobalDownloadGroups();
    }

    /**
     * Both injectAllResources and locationIsReadyToPlay use this lookup, so readiness and
     * injection always consider the same set of groups.
     */
    protected Array<DownloadGroup> getLocationDownloadGroups(LocationModel locationModel) {
        return DownloadGroupsCatalog.getLocationDownloadGroups(locationModel.getLocationIdentifier());
    }

    /**
     * Resolves to base/maps/<identifier>; for the identifier "desert" this gives base/maps/desert.
     */
    protected FileHandle getLocationFolder(LocationModel locationModel) {
        return getBaseLocationFolder().child("maps").child(locationModel.getLocationIdentifier());
    }

    /**
     * Resolves to base/global, alongside the maps folder.
     */
    protected FileHandle getLocationGlobalDataFolder() {
        return getBaseLocationFolder().child("global");
    }

    @Data
    static class LocationModelResources {
        /**
         * Null until a LOCATION_UI group for this location has been injected.
         */
        TextureAtlas uiAtlas;
    }
}
