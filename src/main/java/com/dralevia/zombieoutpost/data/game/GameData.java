/*
 * Holds the game's static configuration and reads it from XML and JSON files, keeping it in maps,
 * ordered lists and per-feature data objects that the rest of the game reads through getters.
 * Building an instance registers reward payload factories, inbox claim sources and engine-wide
 * currency, ad-unit and shop settings. Most load methods are public and are called from outside.
 * Each one takes a file handle from LocationResources and either replaces one field or adds to a
 * shared map or registry, so fields stay null or maps stay empty until their loader has run. A
 * small global set is loaded once on first use through get() or the resources-finished event, and
 * GameDataLoadedEvent is fired after it. Level helpers convert between a global level number and a
 * location plus local level, using the flat level list that loadLocationData builds in location
 * order.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.engine.data.shop.ShopConfigData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.billing.PurchaseRestoredEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.inbox.InboxClaimSourceProvider;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.logic.data.AGameData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.Sku;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClansGameData;
import com.dralevia.zombieoutpost.data.ArenaRewardsData;
import com.dralevia.zombieoutpost.data.AvatarData;
import com.dralevia.zombieoutpost.data.BunkerClubData;
import com.dralevia.zombieoutpost.data.CharacterData;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.DailyStreakGameData;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelMetaData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.MilitaryGearDummySkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.MissionLevelCurrencyRewardsData;
import com.dralevia.zombieoutpost.data.MissionStatPerkData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.PerkData;
import com.dralevia.zombieoutpost.data.PermanentPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ShopPerkData;
import com.dralevia.zombieoutpost.data.ShovelOffersData;
import com.dralevia.zombieoutpost.data.SpinnerItemData;
import com.dralevia.zombieoutpost.data.SurvivorData;
import com.dralevia.zombieoutpost.data.TimedPerkData;
import com.dralevia.zombieoutpost.data.TitleData;
import com.dralevia.zombieoutpost.data.TradeGeneralBalance;
import com.dralevia.zombieoutpost.data.arena.ArenaFakeFightsData;
import com.dralevia.zombieoutpost.data.arena.FamePointRewardData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopData;
import com.dralevia.zombieoutpost.data.books.BooksGameData;
import com.dralevia.zombieoutpost.data.conversations.ConversationData;
import com.dralevia.zombieoutpost.data.drones.DroneGameData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.fight.GunsRepository;
import com.dralevia.zombieoutpost.data.fight.LFQuestConfigData;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.data.fight.PowerConfig;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunGameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.PiggyBankGameData;
import com.dralevia.zombieoutpost.data.petrun.PetRunGameData;
import com.dralevia.zombieoutpost.data.rarity.CurrencyRarity;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.GameDataLoadedEvent;
import com.dralevia.zombieoutpost.farm.data.FarmGameData;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.ScalableCurrencyPayload;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.gear.BlueprintPayload;
import com.dralevia.zombieoutpost.logic.gear.RandomBlueprintPayload;
import com.dralevia.zombieoutpost.logic.livefight.data.LFightLocationData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.readers.UnifiedRewardReaderUtils;
import com.dralevia.zombieoutpost.logic.shop.ASMSkipPayload;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.CapPayload;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.DronePartPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.LTECurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.LevelPerkPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearRandomSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.PermanentPerkPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialBattlePassPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.logic.shop.TimeQuestPointPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.logic.shop.UpgradeCurrencyPayload;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.pets.data.PetsGameData;
import com.dralevia.zombieoutpost.resources.fight.FightLocationModel;
import com.dralevia.zombieoutpost.resources.fight.FightResources;
import com.dralevia.zombieoutpost.resources.main.LocationModel;
import com.dralevia.zombieoutpost.resources.main.LocationResources;
import com.dralevia.zombieoutpost.shop.and.offers.OffersData;
import com.dralevia.zombieoutpost.specialization.data.SpecsGameData;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.utils.inbox.DefaultInboxClaimSource;
import com.dralevia.zombieoutpost.ui.utils.inbox.LteInboxClaimSource;

import java.util.Locale;

/**
 * Instances are looked up through API.get. The static helpers below all go through get(), so any
 * of them can trigger the one-time global load.
 */
public class GameData extends AGameData {

    /**
     * Suffix that getAvatarNameFromCharacterName appends after an underscore to a character key to
     * form the avatar key.
     */
    private static final String AVATAR_TYPE_ID = "avatar";

    /**
     * Keyed by location name and filled only by loadLocationData. It holds the same LocationData
     * objects as locationArray.
     */
    private final ObjectMap<String, LocationData> locationMap = new ObjectMap<>();
    /**
     * Locations in file order. Each location's position here equals the index given to it by
     * setIndex, which the formatted level numbers use as their first part.
     */
    private final Array<LocationData> locationArray = new Array<>();
    /**
     * Every location's level metadata, joined in location order. A level's position in this list
     * is its global level number, so the first level of the second location comes right after the
     * last level of the first.
     */
    private final Array<LevelMetaData> allLevelMetaDataArray = new Array<>();
    /**
     * Set from outside. getLevelPerkData, getSlotNameByIndex, getSlotKeyByIndex and
     * getSlotIndexByName read through it, so it must be set before any of them is called.
     * getLevelData returns this same field.
     */
    private LevelData currentLevelData;
    private LevelData currentTradeLevelData;


    /**
     * Set only through its setter; fetchFightLocationData builds a new object but does not store
     * it here.
     */
    private LFightLocationData currentFightLocationData;


    /**
     * Filled by registerInlinePerk and keyed by perk name. A later perk with the same name
     * replaces the earlier one.
     */
    private ObjectMap<String, PerkData> inlinePerkMap = new ObjectMap<>();
    /**
     * Keyed by perk name and read by getPermanentPerkData.
     */
    private ObjectMap<String, PermanentPerkData> permanentPerkDataMap = new ObjectMap<>();
    /**
     * Permanent perk names in file order, added alongside the map entries. getPermanentPerks and
     * getPermanentPerkSortedList both return this list.
     */
    private Array<String> permanentPerkSortedList = new Array<>();
    /**
     * Holds both plain timed perks and MissionStatPerkData entries under one name space, which is
     * why getStatPerkData can cast what it finds.
     */
    private ObjectMap<String, TimedPerkData> timedPerkDataMap = new ObjectMap<>();
    private ObjectMap<String, ShopPerkData> shopPerkDataMap = new ObjectMap<>();


    private ObjectMap<String, SurvivorData> survivorMap = new ObjectMap<>();

    /**
     * Filled by injectChests and keyed by chest name. A later chest with the same name replaces
     * the earlier one.
     */
    private final ObjectMap<String, ChestData> chestMap = new ObjectMap<>();

    private ObjectMap<String, SpinnerItemData> spinnerItemsMap = new ObjectMap<>();

    /**
     * Every regular skin, keyed by its name. getSkin and getSkinDataOrDefault look skins up here.
     */
    private final ObjectMap<String, MilitaryGearSkinData> militaryGearSkinsMap = new ObjectMap<>();
    private final ObjectMap<String, MilitaryGearSkinGroupData> militaryGearSkinsGroupMap = new ObjectMap<>();
    /**
     * Reverse index from a skin name to the group that lists it, filled by
     * loadMilitaryGearSkinsGroups and used by isPartOfSkinSet.
     */
    private final ObjectMap<String,MilitaryGearSkinGroupData> skinPartToSkinGroupMap = new ObjectMap<>();
    /**
     * Only slots whose hasSkin is true get a list here. getAllSkinsForSlot therefore has no list
     * to return for the other slots.
     */
    private final ObjectMap<MilitarySlot, Array<MilitaryGearSkinData>> militaryGearSkinsSlotMap = new ObjectMap<>();
    /**
     * Only slots whose hasSkin is false get an entry. Each entry maps every rarity to its own list
     * of dummy skins.
     */
    private final ObjectMap<MilitarySlot, ObjectMap<MilitaryRarity, Array<MilitaryGearDummySkinData>>> militaryGearDummySkinsMap = new ObjectMap<>();
    private final ObjectMap<String, MilitaryGearDummySkinData> militaryGearDummySkins = new ObjectMap<>();

    /**
     * OrderedMap keeps characters in file order, so iterating it follows the characters file.
     */
    private final OrderedMap<String, CharacterData> characterMap = new OrderedMap<>();

    /**
     * The subset of characterMap whose isMissionCharacter is true, holding the same objects and in
     * the same order. hasCharacter checks this map, not the full one.
     */
    private OrderedMap<String, CharacterData> missionCharacterMap = new OrderedMap<>();

    private final OrderedMap<String, AvatarData> avatarMap = new OrderedMap<>();

    private final OrderedMap<String, TitleData> titleMap = new OrderedMap<>();

    private final OrderedMap<String, FrameData> frameMap = new OrderedMap<>();

    private ArenaFakeFightsData arenaFakeFightData;

    private ArenaRewardsData arenaRewardsData;

    private ShopConfigData shopConfigData;


    private boolean loaded;

    private final TacticalsGameData tacticalGameData = new TacticalsGameData();
    private final FarmGameData farmGameData = new FarmGameData();

    private final BooksGameData booksGameData = new BooksGameData();

    private final SpecsGameData specsGameData = new SpecsGameData();
    private final PetsGameData petsGameData = new PetsGameData();
    private final ClansGameData clansGameData = new ClansGameData();

    /**
     * Keys of characters flagged as zombie pass rewards, in file order.
     */
    private final OrderedSet<String> specialZombiePassCharacters = new OrderedSet<>();

    private BunkerClubData bunkerClubData;

    private LiveFightGameData liveFightGameData;

    private LFQuestsData lfQuestsData;

    private LFQuestConfigData lfQuestConfigData;

    private ConversationData conversationData;

    /**
     * Public and set by loadPeacefulGearBalance. It stays null until that loader runs, and getPcb
     * returns it.
     */
    public PeacefulGearBalance pcb;

    private PeacefulGearGameData peacefulGearGameData;

    private DailyStreakGameData dailyStreakGameData;

    private final MissionGameData missionGameData = new MissionGameData();
    private final MainGameQuestsGameData mainGameQuestsGameData = new MainGameQuestsGameData();

    private final FundsGameData fundsGameData = new FundsGameData();

    private MissionLevelCurrencyRewardsData missionLevelCurrencyRewardsData;

    private SandwichOfferGameData sandwichOfferGameData;

    private TimeQuestGameData timeQuestGameData;


    private TradeGeneralBalance tradeGeneralBalanceData;

    private SubscriptionsData subscriptionsData;

    private CostConfigurationGameData costConfigData;

    /**
     * Public and replaced each time loadVipRewardsData runs.
     */
    public VipOfferGameData vipOfferGameData;

    /**
     * Created up front but only filled when loadGlobalData calls its load method.
     */
    private PiggyBankGameData piggyBankGameData = new PiggyBankGameData();

    private URSData universalResourceSystem;

    private FightBonusSkillsGameData fightBonusSkillsGameData;

    private MiscConfigsData miscConfigs;

    private ShovelOffersData shovelOffersData;

    private ZombieHuntGameData zombieHuntGameData;

    private EndlessGraveyardGameData endlessGraveyardGameData;

    private PetRunGameData petRunGameData;

    private LibraryRunGameData libraryRunGameData;

    private RescueGameData rescueGameData;

    private FamePointRewardData famePointRewardData;

    private FightBalance fightBalance;

    private PowerConfig powerConfig;

    private GunsRepository gunsRepository;

    private final DroneGameData droneGameData = new DroneGameData();

    /**
     * Receives two sources: fight boosts from loadFightBoosts and global boosts from
     * loadMissionBoosts.
     */
    private final MissionBoostsRegistry missionBoostsRegistry = new MissionBoostsRegistry();

    private final TradeBoostsRegistry tradeBoostsRegistry = new TradeBoostsRegistry();

    /**
     * Rebuilt by loadSkuData from the SKU list file and keyed by each SKU's name.
     */
    private final ObjectMap<String, Sku> skuMap = new ObjectMap<>();

    /**
     * getRushConfig picks one of these two configs from the current account's realm name.
     */
    private RushConfig rushConfig;
    private RushConfig utaRushConfig;

    private ArenaShopData arenaShopData;

    /**
     * Buffer reused by getFormattedLevelNumber(PlayerData). It is created on first use and cleared
     * at the start of every call, so text from an earlier call never leaks into a later result.
     */
    private CharArray sb;

    private OffersData offersData;

    private UnifiedRewardReaderUtils unifiedRewardReaderUtils = new UnifiedRewardReaderUtils();


    /**
     * init looks up InboxClient through API, so InboxClient must be available from API before this
     * constructor runs.
     */
    public GameData() {
        init();
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes is seen by every later
     * lookup in this class.
     */
    public ObjectMap<String, LocationData> getLocationMap() {
        return locationMap;
    }

    public Array<LocationData> getLocationArray() {
        return locationArray;
    }

    /**
     * Reads the same field as getLevelData.
     */
    public LevelData getCurrentLevelData() {
        return currentLevelData;
    }

    public void setCurrentLevelData(LevelData currentLevelData) {
        this.currentLevelData = currentLevelData;
    }

    public LevelData getCurrentTradeLevelData() {
        return currentTradeLevelData;
    }

    public void setCurrentTradeLevelData(LevelData currentTradeLevelData) {
        this.currentTradeLevelData = currentTradeLevelData;
    }

    public LFightLocationData getCurrentFightLocationData() {
        return currentFightLocationData;
    }

    public void setCurrentFightLocationData(LFightLocationData currentFightLocationData) {
        this.currentFightLocationData = currentFightLocationData;
    }

    public ObjectMap<String, PerkData> getInlinePerkMap() {
        return inlinePerkMap;
    }

    public FamePointRewardData getFamePointRewardData() {
        return famePointRewardData;
    }

    public Array<String> getPermanentPerkSortedList() {
        return permanentPerkSortedList;
    }

    public ObjectMap<String, ShopPerkData> getShopPerkDataMap() {
        return shopPerkDataMap;
    }

    public ObjectMap<String, SurvivorData> getSurvivorMap() {
        return survivorMap;
    }

    public ObjectMap<String, ChestData> getChestMap() {return chestMap;}

    public ObjectMap<String, SpinnerItemData> getSpinnerItemsMap() {
        return spinnerItemsMap;
    }

    public ObjectMap<String, MilitaryGearSkinData> getMilitaryGearSkinsMap() {
        return militaryGearSkinsMap;
    }

    public ObjectMap<String, MilitaryGearSkinGroupData> getMilitaryGearSkinsGroupMap() {
        return militaryGearSkinsGroupMap;
    }

    public ObjectMap<MilitarySlot, Array<MilitaryGearSkinData>> getMilitaryGearSkinsSlotMap() {
        return militaryGearSkinsSlotMap;
    }

    public ObjectMap<MilitarySlot, ObjectMap<MilitaryRarity, Array<MilitaryGearDummySkinData>>> getMilitaryGearDummySkinsMap() {
        return militaryGearDummySkinsMap;
    }

    public ObjectMap<String, MilitaryGearDummySkinData> getMilitaryGearDummySkins() {
        return militaryGearDummySkins;
    }

    public ArenaFakeFightsData getArenaFakeFightData() {
        return arenaFakeFightData;
    }

    public ArenaRewardsData getArenaRewardsData() {
        return arenaRewardsData;
    }

    public ShopConfigData getShopConfigData() {
        return shopConfigData;
    }

    /**
     * Null until loadTradeGearData has run. getItemMap and getPeacefulItemDataOrDefault
     * dereference it.
     */
    public PeacefulGearGameData getPeacefulGearGameData() { return peacefulGearGameData; }

    public OrderedMap<String, CharacterData> getCharacterMap() {
        return characterMap;
    }

    public OrderedMap<String, CharacterData> getMissionCharacterMap() {
        return missionCharacterMap;
    }

    public OrderedMap<String, AvatarData> getAvatarMap() {
        return avatarMap;
    }

    public OrderedMap<String, TitleData> getTitleMap() {
        return titleMap;
    }

    public OrderedMap<String, FrameData> getFrameMap() {
        return frameMap;
    }

    public TacticalsGameData getTacticalGameData() {
        return tacticalGameData;
    }

    public FarmGameData getFarmGameData() {
        return farmGameData;
    }

    public BooksGameData getBooksGameData() {
        return booksGameData;
    }

    public SpecsGameData getSpecsGameData() {
        return specsGameData;
    }

    public PetsGameData getPetsGameData() {
        return petsGameData;
    }

    public ClansGameData getClansGameData() {
        return clansGameData;
    }

    public OrderedSet<String> getSpecialZombiePassCharacters() {
        return specialZombiePassCharacters;
    }

    public BunkerClubData getBunkerClubData() {
        return bunkerClubData;
    }

    public LiveFightGameData getLiveFightGameData() {
        return liveFightGameData;
    }

    public LFQuestsData getLfQuestsData() {
        return lfQuestsData;
    }

    public LFQuestConfigData getLfQuestConfigData() {
        return lfQuestConfigData;
    }

    public ConversationData getConversationData() {
        return conversationData;
    }

    public TradeGeneralBalance getTradeGeneralBalanceData() {
        return tradeGeneralBalanceData;
    }

    public DailyStreakGameData getDailyStreakGameData() {
        return dailyStreakGameData;
    }

    public MissionGameData getMissionGameData() {
        return missionGameData;
    }

    public MainGameQuestsGameData getMainGameQuestsGameData() {
        return mainGameQuestsGameData;
    }

    public FundsGameData getFundsGameData() {
        return fundsGameData;
    }

    public TimeQuestGameData getTimeQuestGameData() {
        return timeQuestGameData;
    }

    public SandwichOfferGameData getSandwichOfferGameData() {
        return sandwichOfferGameData;
    }

    public MissionLevelCurrencyRewardsData getMissionLevelCurrencyRewardsData() {
        return missionLevelCurrencyRewardsData;
    }

    public PeacefulGearBalance getPcb() {
        return pcb;
    }

    public VipOfferGameData getVipOfferGameData() {
        return vipOfferGameData;
    }

    public PiggyBankGameData getPiggyBankGameData() {
        return piggyBankGameData;
    }

    public URSData getUniversalResourceSystem() {
        return universalResourceSystem;
    }

    public ShovelOffersData getShovelOffersData() {
        return shovelOffersData;
    }

    public ZombieHuntGameData getZombieHuntGameData() {
        return zombieHuntGameData;
    }

    public EndlessGraveyardGameData getEndlessGraveyardGameData() {
        return endlessGraveyardGameData;
    }

    public PetRunGameData getPetRunGameData() {
        return petRunGameData;
    }

    public LibraryRunGameData getLibraryRunGameData() {
        return libraryRunGameData;
    }

    public RescueGameData getRescueGameData() {
        return rescueGameData;
    }

    public FightBalance getFightBalance() {
        return fightBalance;
    }

    public PowerConfig getPowerConfig() {
        return powerConfig;
    }

    public GunsRepository getGunsRepository() {
        return gunsRepository;
    }

    public DroneGameData getDroneGameData() {
        return droneGameData;
    }

    public MissionBoostsRegistry getMissionBoostsRegistry() {
        return missionBoostsRegistry;
    }

    public TradeBoostsRegistry getTradeBoostsRegistry() {
        return tradeBoostsRegistry;
    }

    public SubscriptionsData getSubscriptionsData() {
        return subscriptionsData;
    }

    public CostConfigurationGameData getCostConfigData() {
        return costConfigData;
    }

    public FightBonusSkillsGameData getFightBonusSkillsGameData() {
        return fightBonusSkillsGameData;
    }

    public ArenaShopData getArenaShopData() {
        return arenaShopData;
    }

    public OffersData getOffersData() {
        return offersData;
    }

    public ObjectMap<String, Sku> getSkuMap() {
        return skuMap;
    }

    public UnifiedRewardReaderUtils getUnifiedRewardReaderUtils() {
        return unifiedRewardReaderUtils;
    }

    public MiscConfigsData getMiscConfigs() {
        return miscConfigs;
    }

    /**
     * Registers payload factories and inbox claim sources before setting the engine globals. The
     * currency classes, the default ad unit and the package paths are set on every construction.
     */
    protected void init() {
        injectPayloadFactories();
        injectInboxSourceProviders();

        EngineGlobal.setDefaultCurrencyClass(Currency.class);
        EngineGlobal.setDynamicCurrencyClass(CustomCurrency.class);

        // The ad unit is looked up by the key "DEFAULT" when init runs.
        EngineGlobal.setDefaultAdUnit(AdUnits.getAdUnit("DEFAULT"));

        // Shop widgets are looked up under the engine package name plus ".ui.shop". With a package
        // name of a.b, the path becomes a.b.ui.shop.
        EngineGlobal.setShopWidgetPackagePath(EngineGlobal.getPackageName() + ".ui.shop");
        Cost.setSkuPackage(EngineGlobal.getPackageName());
    }

    /**
     * Returns -1 before any locations are loaded. With two locations of 10 and 12 levels, the list
     * holds 22 entries and this returns 21.
     */
    public int getLastLevelIndex() {
        return allLevelMetaDataArray.size - 1;
    }


    /**
     * Maps each claim-source key to the class the inbox client should use for claims of that kind.
     * Registering the same key again is up to InboxClaimSourceProvider.
     */
    private void injectInboxSourceProviders() {
        InboxClient inboxClient = API.get(InboxClient.class);
        InboxClaimSourceProvider claimSourceProvider = inboxClient.getClaimSourceProvider();

        claimSourceProvider.register("rush", LteInboxClaimSource.RushInboxClaimSource.class);
        claimSourceProvider.register("asm", LteInboxClaimSource.ASMInboxClaimSource.class);
        claimSourceProvider.register("news", DefaultInboxClaimSource.NewsInboxClaimSource.class);
        claimSourceProvider.register("default", DefaultInboxClaimSource.class);
    }

    /**
     * Each child element of the SKU list file becomes one Sku, kept both in a list handed to
     * billing and in skuMap under its name. skuMap is cleared first, so a reload drops SKUs that
     * are no longer in the file.
     */
    public void loadSkuData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader skuReader = new XmlReader();
        XmlReader.Element xml = skuReader.parse(locationResources.getSkuListHandler());
        skuMap.clear();
        Array<Sku> skus = new Array<>();
        for (XmlReader.Element skuElement : xml.getChildren()) {
            Sku sku = new Sku(skuElement);
            skus.add(sku);
            // If two SKUs share a name, the map keeps the later one, while the billing list still
            // gets both.
            skuMap.put(sku.getName(), sku);
        }
        API.get(PlatformUtils.class).Billing().setSKUList(skus);

        Array<String> subs = new Array<>();
        // The remote-config flag is read on every platform, but the check below only uses it on
        // iOS.
        boolean isSubscriptionDisabled = API.get(PlatformUtils.class).Firebase().getRCBoolean("ios_subscription_disabled");
        // Non-iOS platforms always register the subscription SKU. On iOS it is registered only
        // when the flag is false, and otherwise an empty subscription list is passed to billing.
        if (Gdx.app.getType() != Application.ApplicationType.iOS || !isSubscriptionDisabled) {
            subs.add("com.dralevia.zombieoutpost.bunkersociety");
        }
        API.get(PlatformUtils.class).Billing().setSubscriptionsSKUList(subs);
    }


    /**
     * Each call builds a new OffersData from the offers file and replaces the previous one.
     */
    public void loadOffers() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader offersReader = new XmlReader();
        XmlReader.Element xml = offersReader.parse(locationResources.getOffersHandler());
        offersData = new OffersData(xml);
    }

    /**
     * Static, so payload types can be registered without an instance; init also calls it on
     * construction. Each key string found in reward data is mapped to the class that handles it.
     */
    public static void injectPayloadFactories() {
        InjectablePayloadFactory.inject("scalableSC", ScalableSCPayload.class);
        InjectablePayloadFactory.inject("timedBoost", TimedBoostPayload.class);
        InjectablePayloadFactory.inject("chest", ChestPayload.class);
        InjectablePayloadFactory.inject("adTicket", AdTicketPayload.class);
        InjectablePayloadFactory.inject("equipOverride", MilitaryGearPayload.class);
        // Both "equipOverride" and "militaryGear" map to MilitaryGearPayload, so the two keys are
        // handled the same way.
        InjectablePayloadFactory.inject("militaryGear", MilitaryGearPayload.class);
        InjectablePayloadFactory.inject("mEquipSkin", MilitaryGearItemSkinPayload.class);
        InjectablePayloadFactory.inject("randomSkin", MilitaryGearRandomSkinPayload.class);
        InjectablePayloadFactory.inject("tactical", TacticalPayload.class);
        InjectablePayloadFactory.inject("hc", HCPayload.class);
        InjectablePayloadFactory.inject("unlock", UnlockFeaturePayload.class);
        InjectablePayloadFactory.inject("lteCurrency", LTECurrencyPayload.class);
        InjectablePayloadFactory.inject("permanentPerk", PermanentPerkPayload.class);

        InjectablePayloadFactory.inject("item", UndecidedItemPayload.class);

        // "currency" and "missionCurrency" share CurrencyPayload, while "scalableMC" has its own
        // payload class.
        InjectablePayloadFactory.inject("currency", CurrencyPayload.class);
        InjectablePayloadFactory.inject("missionCurrency", CurrencyPayload.class);
        InjectablePayloadFactory.inject("scalableMC", ScalableCurrencyPayload.class);


        InjectablePayloadFactory.inject("cap", CapPayload.class);
        InjectablePayloadFactory.inject("timeQuest", TimeQuestPointPayload.class);
        InjectablePayloadFactory.inject("character", CharacterPayload.class);
        InjectablePayloadFactory.inject("avatar", AvatarPayload.class);
        InjectablePayloadFactory.inject("specialBattlePassReward", SpecialBattlePassPayload.class);
        // "blueprint" maps to RandomBlueprintPayload, and the exact blueprint class is registered
        // separately under "blueprintExact".
        InjectablePayloadFactory.inject("blueprint", RandomBlueprintPayload.class);
        InjectablePayloadFactory.inject("pet", PetPayload.class);
        InjectablePayloadFactory.inject("uc", UpgradeCurrencyPayload.class);
        InjectablePayloadFactory.inject("mcard", ManagerCardPayload.class);
        InjectablePayloadFactory.inject("rcard", RenovateCardPayload.class);
        InjectablePayloadFactory.inject("asmskip", ASMSkipPayload.class);
        InjectablePayloadFactory.inject("levelPerk", LevelPerkPayload.class);
        InjectablePayloadFactory.inject("smart", SmartPayload.class);

        InjectablePayloadFactory.inject("blueprintExact", BlueprintPayload.class);
        InjectablePayloadFactory.inject("frame", FramePayload.class);
        InjectablePayloadFactory.inject("title", TitlePayload.class);
        InjectablePayloadFactory.inject("book", BookPayload.class);
        InjectablePayloadFactory.inject("herb", HerbPayload.class);
        InjectablePayloadFactory.inject("drone", DronePartPayload.class);

    }

    /**
     * Every static helper in this class goes through here. The first call that finds the loaded
     * flag false runs loadGlobalData, which reads files and fires GameDataLoadedEvent before
     * returning.
     */
    public static GameData get () {
        GameData gameData = API.get(GameData.class);
        gameData.loadIfNotLoaded();
        return gameData;
    }

    /**
     * A restored purchase is matched to the permanent offer SKU ignoring letter case. On a match,
     * the offer is recorded as used at the current platform time, so the save data marks it as
     * already taken after a restore.
     */
    @EventHandler
    public void onPermanentRestoreHack (PurchaseRestoredEvent event) {
        if (event.getSku().equalsIgnoreCase("com.dralevia.zombieoutpost.permanent2xoffer")) {
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            long currentTimeMillis = platformUtils.Misc().currentTimeMillis();
            ASaveData saveData = API.get(ASaveData.class);
            saveData.get().registerOfferUse("des.permanent-profit-x2", currentTimeMillis);
        }
    }

    /**
     * Makes sure the global data is loaded, then gives the three built-in currencies their icons.
     * It waits for this event because the drawables come from Resources.
     */
    @EventHandler
    public void onResourcesFinishLoadingEvent (ResourcesFinishLoadingEvent event) {
        loadIfNotLoaded();

        Resources resources = API.get(Resources.class);

        Currency.SC.setDrawable(resources.obtainDrawable("ui-coin-icon"));
        Currency.HC.setDrawable(resources.obtainDrawable("ui-gems-icon"));
        Currency.RW.setDrawable(resources.obtainDrawable("ui-adticket-icon"));
    }

    /**
     * The flag is set before loading, so a get() call made during loadGlobalData, for example from
     * a GameDataLoadedEvent listener, returns at once instead of loading again. If loading throws,
     * the flag stays true and no later call retries.
     */
    private void loadIfNotLoaded () {
        if (!loaded) {
            loaded = true;
            loadGlobalData();
        }
    }

    /**
     * Registered at HIGH priority. Once core data is ready, it runs checkForDedItems on the
     * current player's peaceful gear save data.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onCoreDataReady(CoreDataReadyEvent event) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData data = saveData.get();

        data.getPeacefulGearSaveData().checkForDedItems();
    }

    /**
     * Reads the cost config and bunker club files from fixed internal paths, then loads the piggy
     * bank data. The loaded event is fired last, so its listeners see all three already in place.
     */
    protected void loadGlobalData() {
        loadCostConfigData();
        loadBunkerClubData();

        piggyBankGameData.load();

        EventModule eventModule = API.get(EventModule.class);
        eventModule.quickFire(GameDataLoadedEvent.class);
    }

    /**
     * Fills the existing fundsGameData object instead of replacing it, so references that callers
     * already hold keep pointing at the loaded data.
     */
    public void loadFunds() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element parsedFundData = xmlReader.parse(locationResources.getFundsDataHandler());
        fundsGameData.load(parsedFundData);
    }

    /**
     * Replaces universalResourceSystem with a new object built from the URS file.
     */
    public void loadURSData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element element = xmlReader.parse(locationResources.getURSHandle());
        universalResourceSystem = new URSData(element);
    }

    /**
     * Read from a fixed internal path rather than through LocationResources, so this file does not
     * change with the location resources.
     */
    private void loadCostConfigData() {
        final XmlReader reader = new XmlReader();

        XmlReader.Element parse = reader.parse(Gdx.files.internal("data/cost-config.xml"));

        costConfigData = new CostConfigurationGameData(parse);
    }

    /**
     * With ignoreUnknownFields set, keys in the JSON that have no matching field in
     * MiscConfigsData are skipped instead of making Json throw a SerializationException.
     */
    public void loadMiscConfigs() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        miscConfigs = json.fromJson(MiscConfigsData.class, locationResources.getMiscConfigsHandle());
    }

    /**
     * The next four loaders follow the same pattern: Json maps the file onto the data class while
     * ignoring unknown keys, and the result replaces the previous field.
     */
    public void loadZombieHuntData() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        zombieHuntGameData = json.fromJson(ZombieHuntGameData.class, locationResources.getZombieHuntHandle());
    }

    public void loadEndlessGraveyardData() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        endlessGraveyardGameData = json.fromJson(EndlessGraveyardGameData.class, locationResources.getEndlessGraveyardHandle());
    }

    public void loadPetRunData() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        petRunGameData = json.fromJson(PetRunGameData.class, locationResources.getPetRunHandle());
    }

    public void loadLibraryRunData() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        libraryRunGameData = json.fromJson(LibraryRunGameData.class, locationResources.getLibraryRunHandle());
    }

    /**
     * Each call replaces rescueGameData with a new object built from the rescue enemies file.
     */
    public void loadRescueEnemiesData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element parsedData = xmlReader.parse(locationResources.getRescueEnemiesHandle());
        rescueGameData = new RescueGameData(parsedData);
    }

    public void loadSubscriptionsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element parsedData = xmlReader.parse(locationResources.getSubscriptionsHandle());
        subscriptionsData = new SubscriptionsData(parsedData);
    }

    /**
     * Rebuilds the slot lists with an empty list for every slot that has skins, then adds each
     * skin element to the name map and to its slot's list. A skin must belong to a slot whose
     * hasSkin is true, because other slots get no list here and the add on a null list fails.
     */
    public void loadMilitaryGearSkins() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader gearSkinReader = new XmlReader();

        XmlReader.Element parsed = gearSkinReader.parse(locationResources.getMilitaryGearSkinsHandle());

        militaryGearSkinsSlotMap.clear();

        for (MilitarySlot slot : MilitarySlot.CACHE) {
            if (slot.hasSkin()) {
                militaryGearSkinsSlotMap.put(slot, new Array<>());
            }
        }

        for (XmlReader.Element skinElement : parsed.getChildrenByName("skin")) {
            MilitaryGearSkinData militaryGearSkinData = new MilitaryGearSkinData(skinElement);
            militaryGearSkinsMap.put(militaryGearSkinData.getName(), militaryGearSkinData);
            militaryGearSkinsSlotMap.get(militaryGearSkinData.getMilitarySlot()).add(militaryGearSkinData);
        }


        // Dummy skins use the opposite set of slots. Each slot whose hasSkin is false gets a list
        // for every rarity, so any slot and rarity pair exists before the dummy skins are filed
        // under it.
        militaryGearDummySkinsMap.clear();
        for (MilitarySlot slot : MilitarySlot.CACHE) {
            if (!slot.hasSkin()) {
                ObjectMap<MilitaryRarity, Array<MilitaryGearDummySkinData>> rarityMap = new ObjectMap<>();
                for (MilitaryRarity rarity : MilitaryRarity.CACHE) {
                    rarityMap.put(rarity, new Array<>());
                }

                militaryGearDummySkinsMap.put(slot, rarityMap);
            }
        }


        for (XmlReader.Element skinElement : parsed.getChildrenByName("dummy-skin")) {
            MilitaryGearDummySkinData militaryGearDummySkinData = new MilitaryGearDummySkinData(skinElement);
            militaryGearDummySkins.put(militaryGearDummySkinData.getName(), militaryGearDummySkinData);

            MilitarySlot militarySlot = militaryGearDummySkinData.getMilitarySlot();
            MilitaryRarity rarity = militaryGearDummySkinData.getRarity();
            // A dummy skin must name a slot without regular skins, or the first get returns null
            // and the add fails.
            militaryGearDummySkinsMap.get(militarySlot).get(rarity).add(militaryGearDummySkinData);
        }
    }

    /**
     * Builds the skin groups and, for every skin listed in a group, a reverse entry from the skin
     * name to that group. If a skin appears in two groups, the group read last wins the reverse
     * entry.
     */
    public void loadMilitaryGearSkinsGroups () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader gearSkinReader = new XmlReader();

        XmlReader.Element parsed = gearSkinReader.parse(locationResources.getMilitaryGearSkinGroupsHandle());

        for (XmlReader.Element groupElement : parsed.getChildrenByName("group")) {
            MilitaryGearSkinGroupData militaryGearSkinGroupData = new MilitaryGearSkinGroupData(groupElement);
            militaryGearSkinsGroupMap.put(militaryGearSkinGroupData.getName(), militaryGearSkinGroupData);

            for (MilitaryGearSkinData skinData : militaryGearSkinGroupData.getSkins()) {
                skinPartToSkinGroupMap.put(skinData.getName(), militaryGearSkinGroupData);
            }
        }
    }

    /**
     * Builds a new PeacefulGearBalance from the balance XML, then loads gear upgrade amounts from
     * a second file into the same object. It is assigned to pcb before either load step finishes.
     */
    public void loadPeacefulGearBalance() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element peaccfulBalancedElement = xmlReader.parse(locationResources.getPeacefulGearBalanceHandle());
        pcb = new PeacefulGearBalance();
        pcb.loadFromXML(peaccfulBalancedElement);
        pcb.loadGearUpgradeAmounts(locationResources.getGearUpgradeAmountsHandle());
    }

    /**
     * Like loadCostConfigData, reads a fixed internal file and replaces bunkerClubData.
     */
    private void loadBunkerClubData() {
        final XmlReader reader = new XmlReader();

        XmlReader.Element parse = reader.parse(Gdx.files.internal("data/bunkerclub.xml"));

        bunkerClubData = new BunkerClubData(parse);
    }

    /**
     * Parses the trade balance JSON into a JsonValue tree and hands it to TradeGeneralBalance.
     */
    public void loadTradeBalance() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getTradeBalanceHandle());
        tradeGeneralBalanceData = new TradeGeneralBalance(parsed);
    }

    public void loadLiveFightConfig() {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);

        LocationResources locationResources = API.get(LocationResources.class);
        liveFightGameData = json.fromJson(LiveFightGameData.class, locationResources.getLfConfigHandle());
    }

    /**
     * When Json yields null, an empty default instance is used instead, so after this call
     * getLfQuestsData does not return null.
     */
    public void loadLFQuestsData() {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        LocationResources locationResources = API.get(LocationResources.class);
        lfQuestsData = json.fromJson(LFQuestsData.class, locationResources.getLFQuestsHandle());
        if (lfQuestsData == null) {
            lfQuestsData = new LFQuestsData();
        }
    }

    /**
     * Uses the same null fallback as loadLFQuestsData, so the quest config getter returns an
     * object even when fromJson produced none.
     */
    public void loadLFQuestConfigData() {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        LocationResources locationResources = API.get(LocationResources.class);
        lfQuestConfigData = json.fromJson(LFQuestConfigData.class, locationResources.getLFQuestConfigHandle());
        if (lfQuestConfigData == null) {
            lfQuestConfigData = new LFQuestConfigData();
        }
    }

    public void loadNewConversationsData() {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);
        LocationResources locationResources = API.get(LocationResources.class);
        conversationData = json.fromJson(ConversationData.class, locationResources.getNewConversationsHandle());
    }

    public void loadArenaFakeFightsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();

        json.setIgnoreUnknownFields(true);
        arenaFakeFightData = json.fromJson(ArenaFakeFightsData.class, locationResources.getArenaFakeFightsHandle());
    }

    public void loadGuns() {
        LocationResources locationResources = API.get(LocationResources.class);
        Json json = new Json();

        json.setIgnoreUnknownFields(true);
        gunsRepository = json.fromJson(GunsRepository.class, locationResources.getGunsHandle());
    }

    public void loadStreakData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();

        XmlReader.Element parsedXML = xmlReader.parse(locationResources.getStreakHandle());
        dailyStreakGameData = new DailyStreakGameData(parsedXML);
    }

    /**
     * Each currency element needs an identifier, a key and an icon, and elements missing any of
     * them are skipped without error. Each accepted currency is handed to CustomCurrency and
     * registered as an external source type.
     */
    public void loadCustomCurrencies() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader customCurrencyReader = new XmlReader();

        XmlReader.Element parsed = customCurrencyReader.parse(locationResources.getCustomCurrenciesHandle());

        for (XmlReader.Element currencyElement : parsed.getChildrenByName("currency")) {
            String identifier = currencyElement.getAttribute("identifier", null);
            boolean excludedFromGlossary = currencyElement.getBoolean("excludedFromGlossary", false);
            String locKey = currencyElement.getAttribute("key", null);
            String icon = currencyElement.getAttribute("icon", null);
            // The storage limit defaults to 0 when the attribute is absent.
            int requiredStorage = currencyElement.getIntAttribute("limit", 0);
            // Rarity defaults to COMMON. The text is uppercased with Locale.ENGLISH so that "rare"
            // becomes RARE whatever the device locale. An unknown name makes valueOf throw
            // IllegalArgumentException, and this happens before the null checks, so it stops the
            // whole load even for an element that would have been skipped.
            CurrencyRarity rarity = CurrencyRarity.valueOf(currencyElement.getAttribute("rarity", CurrencyRarity.COMMON.name()).toUpperCase(Locale.ENGLISH));

            if (identifier != null && locKey != null && icon != null) {
                ICurrency iCurrency = new CustomCurrencyImpl(icon, identifier, rarity, locKey, excludedFromGlossary, requiredStorage);
                CustomCurrency.inject(iCurrency);


                // register the custom currency as an external source type
                SourceType.registerExternal(iCurrency.getIdentifier());
            }
        }
    }

    /**
     * Adds each survivor under its name without clearing first, so a later entry with the same
     * name replaces the earlier one.
     */
    public void loadSurvivorsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader  survivorsReader = new XmlReader();


        XmlReader.Element parse = survivorsReader.parse(locationResources.getSurvivorsHandle());

        for (XmlReader.Element survivorElement : parse.getChildrenByName("survivor")) {
            SurvivorData  survivorData = new SurvivorData(survivorElement);
            survivorMap.put(survivorData.getName(), survivorData);
        }
    }

    /**
     * Adds spinner items keyed by name into the existing map. Repeated names are replaced in the
     * same way as survivors.
     */
    public void loadSpinnerData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader spinnerReader = new XmlReader();

        XmlReader.Element spinnerParsed = spinnerReader.parse(locationResources.getSpinnerDataHandle());

        for (XmlReader.Element item : spinnerParsed.getChildrenByName("item")) {
            SpinnerItemData  spinnerItemData = new SpinnerItemData(item);

            spinnerItemsMap.put(spinnerItemData.getName(), spinnerItemData);
        }
    }

    /**
     * Builds a fresh ShovelOffersData and lets it parse the file handle itself, instead of parsing
     * here.
     */
    public void loadShovelOffersData() {
        shovelOffersData = new ShovelOffersData();
        LocationResources locationResources = API.get(LocationResources.class);
        shovelOffersData.parse(locationResources.getShovelOfferDataHandle());
    }

    public void loadChests () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader chestReader = new XmlReader();

        XmlReader.Element chestParsed = chestReader.parse(locationResources.getChestsHandle());

        injectChests(chestParsed);
    }

    /**
     * Public so that any parsed root holding chest children can add to the same chestMap. A chest
     * whose name already exists replaces the stored one.
     */
    public void injectChests(XmlReader.Element chestParsed) {
        for (XmlReader.Element chestParsedElement : chestParsed.getChildrenByName("chest")) {
            ChestData chestData = new ChestData(chestParsedElement);

            chestMap.put(chestData.getName(), chestData);
        }
    }

    /**
     * One reader parses both the stats file and the item blueprints file, and PeacefulGearGameData
     * is built from the two trees.
     */
    public void loadTradeGearData () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader peacefulGearReader = new XmlReader();

        XmlReader.Element parsedPeacefulDataStats = peacefulGearReader.parse(locationResources.getTradeGearHandle());
        XmlReader.Element parsedPeacefulItems = peacefulGearReader.parse(locationResources.getItemsBlueprintsHandle());

        peacefulGearGameData = new PeacefulGearGameData(parsedPeacefulDataStats, parsedPeacefulItems);
    }

    /**
     * One running index covers both element kinds. With three perk elements and two statPerk
     * elements, the perks get indices 0 to 2 and the stat perks 3 and 4. Both kinds share one map,
     * so a stat perk with the same name as a timed perk replaces it.
     */
    public void loadTimedPerks () {
        LocationResources locationResources = API.get(LocationResources.class);
        final XmlReader jee =  new XmlReader();

        final XmlReader.Element element =  jee.parse(locationResources.getTimedPerksHandle());
        int index = 0;

        for (XmlReader.Element perkElement : element.getChildrenByName("perk")) {
            TimedPerkData data =  new TimedPerkData(perkElement, index);
            timedPerkDataMap.put(data.name, data);
            index++;
        }

        for (XmlReader.Element perkElement : element.getChildrenByName("statPerk")) {
            MissionStatPerkData data =  new MissionStatPerkData(perkElement, index);
            timedPerkDataMap.put(data.name, data);
            index++;
        }
    }
    
    /**
     * Each perk's index matches its position in file order, and permanentPerkSortedList records
     * the names in that same order.
     */
    public void loadPermanentPerks () {
        LocationResources locationResources = API.get(LocationResources.class);
        final XmlReader jee =  new XmlReader();

        final XmlReader.Element element =  jee.parse(locationResources.getPermanentPerksHandle());
        int index = 0;
        for (XmlReader.Element perkElement : element.getChildrenByName("perk")) {
            PermanentPerkData data =  new PermanentPerkData(perkElement, index);
            permanentPerkDataMap.put(data.name, data);
            permanentPerkSortedList.add(data.name);
            index++;
        }

    }

    /**
     * In debug mode, having more than 26 location elements throws, and so does an already
     * non-empty locationArray, which means this loader is meant to run once. Each location is then
     * added to the map, the ordered array and the global level list.
     */
    public void loadLocationData() {
        final XmlReader jee = new XmlReader();

        LocationResources locationResources = API.get(LocationResources.class);

        final XmlReader.Element element = jee.parse(locationResources.getLocationsHandle());
        Array<XmlReader.Element> locationsChildren = element.getChildrenByName("location");

        if (EngineGlobal.isDebugMode()) {
            if (locationsChildren.size > 26) {
                throw new IllegalStateException("Loaded more locations than expected");
            }

            if (locationArray.size != 0) {
                throw new IllegalStateException("Something happened and location array is not empty when loading location data");
            }
        }

        int index = 0;
        for (XmlReader.Element locationElement : locationsChildren) {
            final LocationData locationData = new LocationData(locationElement);
            locationMap.put(locationData.getName(), locationData);
            locationArray.add(locationData);
            // Appending each location's levels here, in the same order as locationArray, is what
            // makes a global level number equal a position in allLevelMetaDataArray.
            allLevelMetaDataArray.addAll(locationData.getLevelMetaData());
            locationData.setIndex(index);
            index++;
        }
    }

    /**
     * Puts each character in characterMap. It is also added to the zombie pass set and the mission
     * map when its flags say so, and one character can land in both.
     */
    public void loadCharactersData () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader charactersReader = new XmlReader();

        XmlReader.Element charactersParsed = charactersReader.parse(locationResources.getCharactersHandle());

        for (XmlReader.Element characterElement : charactersParsed.getChildrenByName("character")) {
            CharacterData characterData = new CharacterData(characterElement);

            String nameKey = characterData.getName();
            characterMap.put(nameKey, characterData);
            if (characterData.isZombiePassReward()) {
                specialZombiePassCharacters.add(nameKey);
            }

            if (characterData.isMissionCharacter()) {
                missionCharacterMap.put(nameKey, characterData);
            }

        }
    }

    /**
     * Frames, titles and avatars are each keyed by name in an OrderedMap that keeps file order. A
     * repeated name keeps its first position but takes the later object.
     */
    public void loadFramesData () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader framesReader = new XmlReader();

        XmlReader.Element framesParsed = framesReader.parse(locationResources.getFrameHandle());

        for (XmlReader.Element element : framesParsed.getChildrenByName("frame")) {
            FrameData data = new FrameData(element);

            String nameKey = data.getName();
            frameMap.put(nameKey, data);
        }

    }

    public void loadTitlesData () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader titlesReader = new XmlReader();

        XmlReader.Element titlesParsed = titlesReader.parse(locationResources.getTitleHandle());

        for (XmlReader.Element element : titlesParsed.getChildrenByName("title")) {
            TitleData data = new TitleData(element);
            String nameKey = data.getName();

            titleMap.put(nameKey, data);
        }

    }

    public void loadAvatarsData () {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader avatarsReader = new XmlReader();

        XmlReader.Element avatarsParsed = avatarsReader.parse(locationResources.getAvatarHandle());

        for (XmlReader.Element element : avatarsParsed.getChildrenByName("avatar")) {
            AvatarData data = new AvatarData(element);
            String nameKey = data.getName();

            avatarMap.put(nameKey, data);
        }
    }

    /**
     * Replaces arenaRewardsData with a new object built from the arena rewards file.
     */
    public void loadArenaRewards() {
        LocationResources locationResources = API.get(LocationResources.class);

        FileHandle fileHandle = locationResources.getArenaRewardsHandle();
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element parse = xmlReader.parse(fileHandle);

        arenaRewardsData = new ArenaRewardsData(parse);
    }

    /**
     * One reader parses both rush config files. getRushConfig later picks between the two results.
     */
    public void loadRushShopRewardsData () {
        LocationResources locationResources = API.get(LocationResources.class);

        XmlReader parser = new XmlReader();
        rushConfig = new RushConfig(parser.parse(locationResources.getRushConfigHandle()));
        utaRushConfig = new RushConfig(parser.parse(locationResources.getUTARushConfigHandle()));
    }

    /**
     * Replaces famePointRewardData with a new object built from the fame points file.
     */
    public void loadFamePointsData() {
        LocationResources locationResources = API.get(LocationResources.class);

        FileHandle fileHandle = locationResources.getFamePointsHandle();
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element parse = xmlReader.parse(fileHandle);

        famePointRewardData = new FamePointRewardData(parse);
    }

    public void loadVipRewardsData () {
        LocationResources locationResources = API.get(LocationResources.class);

        XmlReader xmlReader = new XmlReader();

        XmlReader.Element xml = xmlReader.parse(locationResources.getVipRewardsHandle());
        vipOfferGameData = new VipOfferGameData(xml);
    }

    public void loadTimeQuestGameData () {
        LocationResources locationResources = API.get(LocationResources.class);

        XmlReader xmlReader = new XmlReader();

        XmlReader.Element xml = xmlReader.parse(locationResources.getTimeQuestDataHandle());
        timeQuestGameData = new TimeQuestGameData(xml);
    }

    public void loadFightBonusSkillsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element xml = xmlReader.parse(locationResources.getFightBonusSkillsHandle());
        fightBonusSkillsGameData = new FightBonusSkillsGameData(xml);
    }

    public void loadArenaShopData() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element xml = xmlReader.parse(locationResources.getArenaShopHandle());
        arenaShopData = new ArenaShopData(xml);
    }

    /**
     * Fight balance and power config are each parsed from JSON and replace their field.
     */
    public void loadFightBalance() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getFightBalanceHandle());
        fightBalance = new FightBalance(parsed);
    }

    public void loadPowerConfig() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getPowerConfigHandle());
        powerConfig = new PowerConfig(parsed);
    }

    /**
     * The drone config and the drone parts are read into the same DroneGameData through separate
     * loaders: readConfig here and readParts in loadDroneParts.
     */
    public void loadDroneBalance() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader reader = new JsonReader();

        JsonValue parsed = reader.parse(locationResources.getDroneBalanceHandle());
        droneGameData.readConfig(parsed);
    }

    /**
     * Fight boosts and global boosts are parsed from two files into the same mission boosts
     * registry through different parse methods.
     */
    public void loadFightBoosts() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getFightBoostsHandle());
        missionBoostsRegistry.parseFightBoosts(parsed);
    }

    public void loadMissionBoosts() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getGlobalBoostsHandle());
        missionBoostsRegistry.parseGlobalBoosts(parsed);
    }

    public void loadTradeBoosts() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue parsed = jsonReader.parse(locationResources.getTradeBoostsHandle());
        tradeBoostsRegistry.parseTradeBoosts(parsed);
    }

    /**
     * Tacticals, farm, books and pets each parse an items file and a config file and pass both
     * trees to one load call on their existing data object.
     */
    public void loadTacticalsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue itemsParsed = jsonReader.parse(locationResources.getTacticalItemsHandle());
        JsonValue configParsed = jsonReader.parse(locationResources.getTacticalConfigHandle());

        tacticalGameData.load(itemsParsed, configParsed);
    }

    public void loadFarmData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue itemsParsed = jsonReader.parse(locationResources.getHerbsHandle());
        JsonValue configParsed = jsonReader.parse(locationResources.getFarmConfigHandle());

        farmGameData.load(itemsParsed, configParsed);
    }

    public void loadBooksData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();

        JsonValue itemsParsed = jsonReader.parse(locationResources.getBooksHandle());
        JsonValue configParsed = jsonReader.parse(locationResources.getBookConfigHandle());

        booksGameData.load(itemsParsed, configParsed);
    }

    public void loadSpecData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();
        JsonValue parsed = jsonReader.parse(locationResources.getSpecsHandle());
        specsGameData.load(parsed);
    }

    public void loadPetsData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();
        JsonValue petsParsed = jsonReader.parse(locationResources.getPetsHandle());
        JsonValue configParsed = jsonReader.parse(locationResources.getPetConfigHandle());
        petsGameData.load(petsParsed, configParsed);
    }

    public void loadClansData() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();
        JsonValue parsed = jsonReader.parse(locationResources.getGuildsHandle());
        clansGameData.load(parsed);
    }

    public void loadDroneParts() {
        LocationResources locationResources = API.get(LocationResources.class);
        JsonReader jsonReader = new JsonReader();
        JsonValue parsed = jsonReader.parse(locationResources.getDronePartsHandle());
        droneGameData.readParts(parsed);
    }

    /**
     * Parses the level XML again on every call and returns a new LevelData without storing it. The
     * name "next" stands for the last level of the second-to-last location in locationArray. With
     * locations A, B and C, it loads B's final level.
     */
    public LevelData fetchLevelData(String locationName, int levelIndex) {
        if ("next".equals(locationName)) {
            Array<LocationData> locationArray = get().getLocationArray();
            // This branch needs at least two loaded locations, or the index is negative and the
            // get fails.
            LocationData locationData = locationArray.get(locationArray.size - 2);

            Array<LevelMetaData> levelMetaData = locationData.getLevelMetaData();

            // levelMetaData.size - 1 is that location's last local level. For a location with 15
            // levels, it is 14.
            String levelName = getLevelName(locationData.getName() , levelMetaData.size - 1);


            final XmlReader jee = new XmlReader();

            // The model only carries the location identifier, which getLevelHandle needs to
            // resolve the level file.
            LocationModel model = new LocationModel();
            model.setLocationIdentifier(locationData.getName());


            LocationResources locationResources = API.get(LocationResources.class);

            final XmlReader.Element element = jee.parse(locationResources.getLevelHandle(model, levelName));

            return new LevelData(element);
        } else {

            // For an unknown location, getLevelName returns "invalid-level", and that name is
            // still passed on to getLevelHandle.
            String levelName = getLevelName(locationName, levelIndex);


            final XmlReader jee = new XmlReader();

            LocationModel model = new LocationModel();
            model.setLocationIdentifier(locationName);


            LocationResources locationResources = API.get(LocationResources.class);

            final XmlReader.Element element = jee.parse(locationResources.getLevelHandle(model, levelName));

            return new LevelData(element);
        }
    }

    /**
     * Builds a fight location model for the given name and maps the fight data JSON onto a new
     * LFightLocationData each time, with nothing cached.
     */
    public LFightLocationData fetchFightLocationData(String name) {
        Json json = new Json();
        json.setIgnoreUnknownFields(true);

        FightLocationModel fightLocationModel = new FightLocationModel();
        fightLocationModel.setLocationIdentifier(name);

        return json.fromJson(LFightLocationData.class, API.get(FightResources.class).getLocationFightsDataHandle(fightLocationModel));
    }

    /**
     * Creates the rewards object and fills it with shovel reward amounts for the LOOT_SHOVEL
     * currency only.
     */
    public void loadDynamicCurrencyRewardData() {
        LocationResources locationResources = API.get(LocationResources.class);

        missionLevelCurrencyRewardsData = new MissionLevelCurrencyRewardsData();
        missionLevelCurrencyRewardsData.parseValues(CustomCurrency.LOOT_SHOVEL, locationResources.getShovelRewardAmountsHandle());
    }

    public PerkData getLevelPerkData (String perkId) {
        return currentLevelData.getPerkData(perkId);
    }

    public PermanentPerkData getPermanentPerkData(String perkId) {
        return permanentPerkDataMap.get(perkId);
    }

    public LevelData getLevelData() {
        return currentLevelData;
    }

    public ObjectMap<String, TimedPerkData> getTemporaryPerks() {
        return timedPerkDataMap;
    }

    public String getSlotNameByIndex(int index) {
        return currentLevelData.getSlotNameByIndex(index);
    }

    /**
     * Turns a slot index into its name, then looks the slot up by that name in the current level
     * to return its title.
     */
    public String getSlotKeyByIndex(int index) {
        String slotName = getSlotNameByIndex(index);
        return currentLevelData.getSlotByName(slotName).getTitle();
    }

    public int getSlotIndexByName (String key) {
        return  currentLevelData.getSlotIndexByName(key);
    }

    public TimedPerkData getTimedPerk(String perk) {
        return timedPerkDataMap.get(perk);
    }

    /**
     * Returns null for an unknown name. A name that belongs to a plain TimedPerkData makes the
     * cast throw ClassCastException.
     */
    public MissionStatPerkData getStatPerkData(String perk) {
        return (MissionStatPerkData) timedPerkDataMap.get(perk);
    }

    public Array<String> getPermanentPerks() {
        return permanentPerkSortedList;
    }

    /**
     * Inline perks always get index 0, and they are stored under their name, replacing any earlier
     * perk with the same name.
     */
    public PerkData registerInlinePerk(XmlReader.Element elem) {
        PerkData perkData = new PerkData(elem, 0);
        inlinePerkMap.put(perkData.getName(), perkData);
        return perkData;
    }

    /**
     * Returns "invalid-level" when the location name is unknown. Otherwise the location itself
     * turns the local index into a level name.
     */
    public String getLevelName(String location, int level) {
        LocationData locationData = locationMap.get(location);

        if (locationData == null) {
            return "invalid-level";
        }

        return locationData.getLevelName(level);
    }

    public String getFormattedLevelNumber() {
        PlayerData data = API.get(SaveData.class).get();
        return getFormattedLevelNumber(data);
    }

    /**
     * The first number comes from the player's location position in locationArray. The second
     * comes from TradeLevelManager's current level index, not from playerData. For the third
     * location at level index 4, the result is "3-5". An unknown location gives index -1, so its
     * first number prints as 0.
     */
    public String getFormattedLevelNumber(PlayerData playerData) {
        String location = playerData.getLocation();

        LocationData locationData = locationMap.get(location);
        int index = locationArray.indexOf(locationData, false);

        if (sb == null) sb = new CharArray();
        sb.setLength(0);

        int currentLevelIndex = TradeLevelManager.getCurrentLevelIndex();

        sb.append(index + 1).append("-").append(currentLevelIndex + 1);

        return sb.toString();
    }

    /**
     * Converts a global level number to its metadata, then formats it as location number and local
     * level, both counted from 1.
     */
    public String getFormattedLevelNumber(int number) {
        LevelMetaData levelMetaDatumFromGlobalLevel = getLevelMetaDatumFromGlobalLevel(number);
        return getFormattedLevelNumber(levelMetaDatumFromGlobalLevel);
    }

    /**
     * Gives the level's position within its own location. With locations of 10 and 12 levels,
     * global level 15 returns local level 5.
     */
    public int getLocalLevelFromGlobalLevel(int number) {
        LevelMetaData levelMetaDatumFromGlobalLevel = getLevelMetaDatumFromGlobalLevel(number);
        return levelMetaDatumFromGlobalLevel.getLocalLevel();
    }

    public String getFormattedLevelNumber(LevelMetaData levelMetaData) {

        // Both parts are counted from 1. A level with location index 0 and local level 9 formats
        // as "1-10".
        CharSequence charArray = MiscUtils.append(levelMetaData.getLocationData().getIndex() + 1, "-", levelMetaData.getLocalLevel() + 1);

        return charArray.toString();
    }

    /**
     * Walks the locations and subtracts each one's level count until the number fits. With 10 and
     * 12 levels, global 15 is larger than 9, so 10 is subtracted, and the remaining 5 fits the
     * second location. Past the end, no name is captured, and the lookup runs with the initial
     * value.
     */
    public LocationData getLocationDataFromGlobalLevel(int globalLevelNumber) {
        String locationName = "";
        for (LocationData locationData : locationArray) {
            Array<LevelMetaData> locationLevels = locationData.getLevelMetaData();
            if (globalLevelNumber <= locationLevels.size - 1) {
                locationName = locationData.getName();
                break;
            } else {
                globalLevelNumber -= locationLevels.size;
            }
        }

        return get().getLocationMap().get(locationName);
    }

    /**
     * Direct index into the flat level list. Numbers outside 0 to getLastLevelIndex make the
     * libGDX Array get throw.
     */
    public LevelMetaData getLevelMetaDatumFromGlobalLevel(int globalLevelNumber) {
        return allLevelMetaDataArray.get(globalLevelNumber);
    }

    /**
     * Searches by identity, so only the exact metadata object stored in the list matches. Anything
     * else gives -1.
     */
    public int getGlobalLevelFromLevelMetaDatum(LevelMetaData levelMetaData) {
        return allLevelMetaDataArray.indexOf(levelMetaData, true);
    }

    /**
     * Returns the second-to-last location, the same one that fetchLevelData uses for "next".
     */
    public LocationData getLastLocationData() {
        return locationArray.get(locationArray.size - 2);
    }

    /**
     * Uses the same walk as getLocationDataFromGlobalLevel but also captures the level's name,
     * then reads its title from the location's metadata map. It returns an empty string when the
     * location lookup finds nothing.
     */
    public String getLevelTitleFromGlobalLevel(int globalLevelNumber) {
        String levelName = "";
        String locationName = "";
        for (LocationData locationData : locationArray) {
            Array<LevelMetaData> locationLevels = locationData.getLevelMetaData();
            if (globalLevelNumber <= locationLevels.size - 1) {
                levelName = locationLevels.get(globalLevelNumber).getName();
                locationName = locationData.getName();
                break;
            } else {
                globalLevelNumber -= locationLevels.size;
            }
        }

        LocationData locationData = get().getLocationMap().get(locationName);

        if (locationData == null) {
            return "";
        }
        LevelMetaData levelMetaData = locationData.getLevelMetaDataMap().get(levelName);
        return levelMetaData.getTitle();
    }

    /**
     * Uses the same walk, but returns the captured level name directly. The location lookup only
     * decides whether an empty string is returned instead.
     */
    public String getLevelNameFromGlobalLevel (int globalLevelNumber) {
        String levelName = "";
        String locationName = "";
        for (LocationData locationData : locationArray) {
            Array<LevelMetaData> locationLevels = locationData.getLevelMetaData();
            if (globalLevelNumber <= locationLevels.size - 1) {
                levelName = locationLevels.get(globalLevelNumber).getName();
                locationName = locationData.getName();
                break;
            } else {
                globalLevelNumber -= locationLevels.size;
            }
        }

        LocationData locationData = get().getLocationMap().get(locationName);

        if (locationData == null) {
            return "";
        }

        return levelName;
    }

    /**
     * Accounts whose realm name starts with "uta" get the UTA rush config, and every other account
     * gets the regular one.
     */
    public RushConfig getRushConfig() {
        if (API.get(SaveData.class).getCurrentGameAccount().getRealmName().startsWith("uta")) {
            return utaRushConfig;
        } else {
            return rushConfig;
        }
    }

    /**
     * A skin counts as part of a set only when the reverse index built from skin groups holds an
     * entry for its name.
     */
    public boolean isPartOfSkinSet(String skinName) {
        MilitaryGearSkinGroupData militaryGearSkinGroupData = get().getMilitaryGearSkinGroupBySkin(skinName);
        return militaryGearSkinGroupData != null;
    }

    public MilitaryGearSkinGroupData getMilitaryGearSkinGroupBySkin(String skinName) {
        return skinPartToSkinGroupMap.get(skinName);
    }

    public MilitaryGearSkinData getSkin(String skinName) {
        return militaryGearSkinsMap.get(skinName);
    }

    /**
     * A null or unknown skin name falls back to the slot's default skin name. A slot without a
     * default case gives a null name for the final lookup.
     */
    public MilitaryGearSkinData getSkinDataOrDefault(String skinName, MilitarySlot slot) {
        if (skinName == null || !militaryGearSkinsMap.containsKey(skinName)) {
            skinName = getDefaultSkinBySlot(slot);
        }

        return militaryGearSkinsMap.get(skinName);
    }

    /**
     * Uses the same default names as regular skins but looks them up in the dummy skin map. The
     * fallback only finds something if a dummy skin is stored under that default name.
     */
    public MilitaryGearDummySkinData getSkinDummyDataSkinOrDefault(String skinName, MilitarySlot slot) {
        if (skinName == null || !militaryGearDummySkins.containsKey(skinName)) {
            skinName = getDefaultSkinBySlot(slot);
        }

        return militaryGearDummySkins.get(skinName);
    }

    /**
     * One fixed default skin name for each listed slot. Any other slot gets null.
     */
    private String getDefaultSkinBySlot(MilitarySlot slot) throws IllegalArgumentException {
        return switch (slot) {
            case HEAD -> "masons-beanie";
            case BODY -> "sweater";
            case PANTS -> "nomads-bottoms";
            case SHOES -> "skate-shoes";
            case BELT -> "rustbelt";
            case NECK -> "rusted-screw-cord";
            case GLOVES -> "kitchen-gloves";
            case WRIST -> "rope-of-hope";
            case WEAPON -> "handgun";
            case MELEE -> "baseball-axe";
            default -> null;
        };
    }

    public ObjectMap<String, PeacefulGearItemData> getItemMap() {
        return peacefulGearGameData.getItemMap();
    }

    /**
     * Unknown keys fall back to the "framed-picture" item, so callers get an item as long as that
     * entry exists in the loaded item map.
     */
    public PeacefulGearItemData getPeacefulItemDataOrDefault(String key) {
        ObjectMap<String, PeacefulGearItemData> itemMap = peacefulGearGameData.getItemMap();

        if (itemMap.containsKey(key)) {
            return itemMap.get(key);
        } else {
            return itemMap.get("framed-picture");
        }
    }

    /**
     * Each valid check is the negation of its invalid check. A key is invalid when it is null,
     * empty or missing from the matching map, and get() may trigger the global load.
     */
    public static boolean isTitleValid(String titleKey) {
        return !isTitleInvalid(titleKey);
    }

    /**
     * The key must exist in characterMap. An unknown key gives null, and reading its type then
     * throws.
     */
    public static boolean isCharacterSpecial (String characterKey) {
        return get().getCharacterMap().get(characterKey).getCharacterType() == CharacterData.CharacterType.SPECIAL;
    }

    public static boolean isTitleInvalid(String titleKey) {
        return titleKey == null || titleKey.isEmpty() || !get().getTitleMap().containsKey(titleKey);
    }

    /**
     * Builds the avatar key from a character key. The character "scout" becomes "scout_avatar".
     */
    public static String getAvatarNameFromCharacterName(String character) {
        return MiscUtils.append(character, "_", AVATAR_TYPE_ID).toString();
    }


    /**
     * Checks the avatar's name key against mission characters only. A character that exists in
     * characterMap but is not a mission character gives false.
     */
    public static boolean hasCharacter(AvatarData data) {
        return hasCharacter(data.getNameKey());
    }

    private static boolean hasCharacter(String characterNameKey) {
        return get().getMissionCharacterMap().containsKey(characterNameKey);
    }

    public static boolean isFrameValid(String frameKey) {
        return !isFrameInvalid(frameKey);
    }

    public static boolean isCharacterValid(String characterKey) {
        return !isCharacterInvalid(characterKey);
    }

    public static boolean isFrameInvalid(String frameKey) {
        return frameKey == null || frameKey.isEmpty() || !get().getFrameMap().containsKey(frameKey);
    }

    public static boolean isAvatarValid (String avatarKey) {
        return !isAvatarInvalid(avatarKey);
    }

    public static boolean isAvatarInvalid(String avatarKey) {
        return avatarKey == null || avatarKey.isEmpty() || !get().getAvatarMap().containsKey(avatarKey);
    }

    public static boolean isCharacterInvalid(String characterKey) {
        return characterKey == null || characterKey.isEmpty() || !get().getCharacterMap().containsKey(characterKey);
    }

    /**
     * Returns null for slots whose hasSkin is false, since loadMilitaryGearSkins creates lists
     * only for slots that have skins.
     */
    public Array<MilitaryGearSkinData> getAllSkinsForSlot(MilitarySlot slot) {
        return militaryGearSkinsSlotMap.get(slot);
    }

    /**
     * Maps SC to COMMON, HC to EPIC, RW to EXOTIC and UC to RARE. Every other currency falls back
     * to COMMON.
     */
    public static RarityStyle getRarityStyle(Currency currency) {
        return switch (currency) {
            case SC -> RarityStyle.COMMON;
            case HC -> RarityStyle.EPIC;
            case RW -> RarityStyle.EXOTIC;
            case UC -> RarityStyle.RARE;
            default -> RarityStyle.COMMON;
        };
    }
}
