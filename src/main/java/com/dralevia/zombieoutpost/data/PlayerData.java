/*
 * Holds one player's saved game state on top of the shared base player data: plain fields,
 * counters, flags and the save objects of each game mode. Which setup path runs depends on the
 * caller. initIfEmpty fills a brand-new profile, healthCheck replaces some references left null by
 * a load, and postRead and preWrite keep the hard-currency value and the missions data in step
 * with what gets serialized. Hard currency lives in a transient ProtectedLong, and the plain int
 * hc is the copy that is written out. generateFightData builds an IFightData from the username and
 * the missions data.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.events.EmailRetrievedEvent;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.LTEScheduleData;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.gears.save.PeacefulGearSaveData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunSaveData;
import com.dralevia.zombieoutpost.data.migrators.data.MigratorV23Response;
import com.dralevia.zombieoutpost.data.offer.TrioOffersSaveData;
import com.dralevia.zombieoutpost.data.petrun.PetRunSaveData;
import com.dralevia.zombieoutpost.data.save.funds.FundsSaveData;
import com.dralevia.zombieoutpost.logic.SmartPayloadSaveData;
import com.dralevia.zombieoutpost.logic.gear.GearUpgradeData;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieSaveData;

import java.util.HashSet;
import java.util.Iterator;

public class PlayerData extends APlayerData {

    /**
     * Save format version handed to the base class through getCurrDataVersion.
     */
    public static final int DATA_VERSION = 25;

    /**
     * Set to "desert" by initIfEmpty; there is no setter, so other code writes the public field
     * directly.
     */
    public String location;                       // world location key

    public int globalLevel;
    public boolean globalProfitsDoubler;
    public int upAdsPerLevel;

    /**
     * Maps a booster name to the owner id string stored by registerBoostOwner; null until
     * initIfEmpty creates it.
     */
    public ObjectMap<String, String> boostOwnerMap;
    private ObjectSet<String> injectablePerks = new ObjectSet<>();
    /**
     * Key-to-Long map; the setter swaps the whole map reference, and healthCheck recreates it if a
     * load leaves it null.
     */
    private ObjectMap<String, Long> rwNotificationSeenAtMs = new ObjectMap<>();

    /**
     * Created by initIfEmpty with String keys; healthCheck does not recreate it, so it depends on
     * initIfEmpty or the loaded save.
     */
    public SerializableObjectIntMap<String> permanentPerks;

    /**
     * Live hard-currency value, read by getHc; being transient it is not serialized, so postRead
     * must rebuild it from hc after every load.
     */
    private transient ProtectedLong hcValue = new ProtectedLong();          // player's hard currency
    /**
     * Serialized copy of hcValue: preWrite refreshes it before saving and postRead pushes it back
     * into hcValue after loading.
     */
    private int hc;

    /**
     * No initializer; initIfEmpty creates it, and healthCheck recreates it when a load leaves it
     * null.
     */
    private ObjectIntMap<String> chests;
    /**
     * Keyed by int; findPeacefulGearItem scans its values by item name instead of looking up a
     * key.
     */
    private IntMap<ItemSaveData> equippedPeacefulGear = new IntMap<>();
    private Array<ConsumableSaveData> consumableItems;

    /**
     * Only initIfEmpty creates this; resetLevel dereferences it, so calling resetLevel before a
     * profile is initialised or loaded would hit a null.
     */
    private PlayerLevelData mainGameLevelData;
    private MainGameQuestSaveData mainGameQuestSaveData = new MainGameQuestSaveData();
    /**
     * Still allocated at declaration and again in initIfEmpty, so the deprecated getter never
     * returns null on a fresh profile.
     */
    @Deprecated
    private ZombiePassSaveData zombiePassSaveData = new ZombiePassSaveData();
    private FundsSaveData fundsSaveData = new FundsSaveData();
    private TimeQuestSaveData timeQuestSaveData = new TimeQuestSaveData();
    /**
     * Has no initializer, unlike most of its neighbours. postRead, preWrite and generateFightData
     * call it directly, so it must come from the save, initIfEmpty or healthCheck before any of
     * them run.
     */
    private MissionsSaveData missionsData;
    private LiveFightSaveData liveFightSaveData = new LiveFightSaveData();
    private ZombieHuntSaveData zombieHuntSaveData = new ZombieHuntSaveData();
    private EndlessGraveyardSaveData endlessGraveyardSaveData = new EndlessGraveyardSaveData();
    private PetRunSaveData petRunSaveData = new PetRunSaveData();
    private LibraryRunSaveData libraryRunSaveData = new LibraryRunSaveData();
    public SmartPayloadSaveData smartPayloadSaveData = new SmartPayloadSaveData();
    private WalkieTalkieSaveData walkieTalkieSaveData = new WalkieTalkieSaveData();
    private float purchaseAmountUSDInASM = 0f;
    private DailyStreakSaveData dailyStreakSaveData = new DailyStreakSaveData();

    /**
     * Transient: kept in memory only and never written to the save; it stays null until the setter
     * runs.
     */
    private transient MigratorV23Response shroomgratorResponse;

    private String username;
    private boolean usernameSet;
    private boolean usernameChangeSuggestedInLTELeaderBoard;
    private boolean usernameChangeSuggestedInArena;

    private int piggyBankGems = 0;
    private int pbBrokenAmount = 0;
    private int piggyBankNumber = 0;

    /**
     * Plain java.util sets holding strings; the getters return the live sets, so callers add to
     * them in place.
     */
    private HashSet<String> logs = new HashSet<>();
    private HashSet<String> interactedObjects = new HashSet<>();
    private ASMEnterTracking asmEnterTracking = new ASMEnterTracking();
    private SubscriptionsSaveData subscriptionsSaveData = new SubscriptionsSaveData();
    private PeacefulGearSaveData peacefulGearSaveData = new PeacefulGearSaveData();
    private TrioOffersSaveData trioOffersSaveData = new TrioOffersSaveData();
    private SandwichOfferData sandwichOfferData = new SandwichOfferData();
    /**
     * Final, so its reference never changes; callers change counts through the map the getter
     * returns.
     */
    private final SerializableObjectIntMap<String> rushShopBuyAmountMap = new SerializableObjectIntMap<>(String.class);
    private final RescuePlayerData rescuePlayerData = new RescuePlayerData();

    private int asmNotifPromptShownCount = 0;

    /**
     * Final like rushShopBuyAmountMap; counts are updated in place through the returned map.
     */
    private final SerializableObjectIntMap<String> diamondOfferPurchaseCount = new SerializableObjectIntMap<>(String.class);

    public float profitGameplay;
    public float missionsGameplayTime;          // gameplay time spent in missions
    public float missionModesGameplayTime;      // gameplay time spent in missions modes
    public float lteGameplayTime;               // gameplay time spent in lte
    public float coreGameplayTime;              // gameplay time spent in main game loop

    /**
     * initIfEmpty starts it at zero; there is no setter, so the reference only changes in
     * initIfEmpty or by loading.
     */
    private BigNumber offlineEarningsBuffer;
    private BigNumber lteOfflineEarningsBuffer;

    private int lastLteStage;
    private int scavengerBonusStep;
    private int scavengerCooldownStep;
    private int asmScavengerCooldownStep;
    private String lastSeenNewsId;
    private int discordDialogShowAmount;
    private int completedFakeArenaFights;
    private int arenaWinFights;
    private boolean hasSpinToClaim;
    private String lastASMEventHash;
    private float tipCurrencySecondsCollectedToday;

    @Deprecated
    private SubscriptionSaveData subscriptionSaveData;

    private String email;

    private ASMGiftPromise asmGiftPromise;
    /**
     * Starts at -1 rather than 0, so a value of -1 shows the setter has never stored a rank.
     */
    private int arenaLastSeenRank = -1;
    private String arenaLastSeenPoints;
    private boolean webshopWidgetShownOnce;
    private boolean chatVisitedOnce;
    private boolean skipDrawTicketPurchaseConfirmToday;

    private int worldFightSharesSentToday;

    private String bladeUpgradeState;
    private int currentBladeUpgradeCount;

    private final GearUpgradeData gearUpgradeData = new GearUpgradeData();

    /**
     * Defaults to true here and is set back to true by initIfEmpty.
     */
    private boolean cameraShakeOn = true;

    public String getUsername() {
        return this.username;
    }

    public String getLocation() {
        return this.location;
    }

    public ObjectSet<String> getInjectablePerks() {
        return this.injectablePerks;
    }

    public ObjectMap<String, String> getBoostOwnerMap() {
        return this.boostOwnerMap;
    }

    public ObjectMap<String, Long> getRwNotificationSeenAtMs() {
        return this.rwNotificationSeenAtMs;
    }

    public void setRwNotificationSeenAtMs(ObjectMap<String, Long> rwNotificationSeenAtMs) {
        this.rwNotificationSeenAtMs = rwNotificationSeenAtMs;
    }

    public String getLastSeenNewsId() {
        return lastSeenNewsId;
    }

    public void setLastSeenNewsId(String lastSeenNewsId) {
        this.lastSeenNewsId = lastSeenNewsId;
    }

    public int getCompletedFakeArenaFights() {
        return completedFakeArenaFights;
    }

    public void setCompletedFakeArenaFights(int completedFakeArenaFights) {
        this.completedFakeArenaFights = completedFakeArenaFights;
    }

    public int getArenaWinFights() {
        return arenaWinFights;
    }

    public void setArenaWinFights(int arenaWinFights) {
        this.arenaWinFights = arenaWinFights;
    }

    public boolean isHasSpinToClaim() {
        return hasSpinToClaim;
    }

    public void setHasSpinToClaim(boolean hasSpinToClaim) {
        this.hasSpinToClaim = hasSpinToClaim;
    }

    public int getDiscordDialogShowAmount() {
        return discordDialogShowAmount;
    }

    public void setDiscordDialogShowAmount(int discordDialogShowAmount) {
        this.discordDialogShowAmount = discordDialogShowAmount;
    }

    public ObjectIntMap<String> getChests() {
        return this.chests;
    }

    public IntMap<ItemSaveData> getEquippedPeacefulGear() {
        return this.equippedPeacefulGear;
    }

    public Array<ConsumableSaveData> getConsumableItems() {
        return this.consumableItems;
    }


    public BigNumber getOfflineEarningsBuffer() {
        return this.offlineEarningsBuffer;
    }

    public BigNumber getLteOfflineEarningsBuffer() {
        return this.lteOfflineEarningsBuffer;
    }

    public void setLteOfflineEarningsBuffer(BigNumber lteOfflineEarningsBuffer) {
        this.lteOfflineEarningsBuffer = lteOfflineEarningsBuffer;
    }

    public PlayerLevelData getMainGameLevelData() {
        return this.mainGameLevelData;
    }

    public MainGameQuestSaveData getMainGameQuestSaveData() {
        return this.mainGameQuestSaveData;
    }

    @Deprecated
    public ZombiePassSaveData getZombiePassSaveData() {
        return this.zombiePassSaveData;
    }

    public FundsSaveData getFundsSaveData() {
        return this.fundsSaveData;
    }

    public TimeQuestSaveData getTimeQuestSaveData() {
        return timeQuestSaveData;
    }

    public MissionsSaveData getMissionsData() {
        return this.missionsData;
    }
    public void setMissionsData(MissionsSaveData missionsData) {
        this.missionsData = missionsData;
    }
    public LiveFightSaveData getLiveFightSaveData() {
        return this.liveFightSaveData;
    }

    public ZombieHuntSaveData getZombieHuntSaveData() {
        return this.zombieHuntSaveData;
    }

    public EndlessGraveyardSaveData getEndlessGraveyardSaveData() {
        return this.endlessGraveyardSaveData;
    }

    public PetRunSaveData getPetRunSaveData() {
        return petRunSaveData;
    }

    public LibraryRunSaveData getLibraryRunSaveData() {
        return libraryRunSaveData;
    }

    public SmartPayloadSaveData getSmartPayloadSaveData() {
        return smartPayloadSaveData;
    }

    public WalkieTalkieSaveData getWalkieTalkieSaveData() {
        return walkieTalkieSaveData;
    }

    public MigratorV23Response getShroomgratorResponse() {
        return shroomgratorResponse;
    }

    public void setShroomgratorResponse(MigratorV23Response shroomgratorResponse) {
        this.shroomgratorResponse = shroomgratorResponse;
    }


    public boolean isUsernameSet() {
        return usernameSet;
    }

    public void setUsernameSet(boolean usernameSet) {
        this.usernameSet = usernameSet;
    }

    public boolean isUsernameChangeSuggestedInLTELeaderBoard() {
        return usernameChangeSuggestedInLTELeaderBoard;
    }

    public void setUsernameChangeSuggestedInLTELeaderBoard(boolean usernameChangeSuggestedInLTELeaderBoard) {
        this.usernameChangeSuggestedInLTELeaderBoard = usernameChangeSuggestedInLTELeaderBoard;
    }

    public boolean isUsernameChangeSuggestedInArena() {
        return usernameChangeSuggestedInArena;
    }

    public void setUsernameChangeSuggestedInArena(boolean usernameChangeSuggestedInArena) {
        this.usernameChangeSuggestedInArena = usernameChangeSuggestedInArena;
    }

    public void setPurchaseAmountUSDInASM(float purchaseAmountUSDInASM) {
        this.purchaseAmountUSDInASM = purchaseAmountUSDInASM;
    }

    public float getPurchaseAmountUSDInASM() {
        return purchaseAmountUSDInASM;
    }

    @Deprecated
    public SubscriptionSaveData getSubscriptionSaveData() {
        return subscriptionSaveData;
    }

    public DailyStreakSaveData getDailyStreakSaveData() {
        return dailyStreakSaveData;
    }

    public int getPiggyBankGems() {
        return piggyBankGems;
    }

    public void setPiggyBankGems(int piggyBankGems) {
        this.piggyBankGems = piggyBankGems;
    }

    public int getPbBrokenAmount() {
        return pbBrokenAmount;
    }

    public void setPbBrokenAmount(int pbBrokenAmount) {
        this.pbBrokenAmount = pbBrokenAmount;
    }

    public int getPiggyBankNumber() {
        return piggyBankNumber;
    }

    public void setPiggyBankNumber(int piggyBankNumber) {
        this.piggyBankNumber = piggyBankNumber;
    }

    public HashSet<String> getLogs() {
        return logs;
    }

    public HashSet<String> getInteractedObjects() {
        return interactedObjects;
    }

    public int getScavengerBonusStep() {
        return scavengerBonusStep;
    }

    public void setScavengerBonusStep(int scavengerBonusStep) {
        this.scavengerBonusStep = scavengerBonusStep;
    }

    public int getScavengerCooldownStep() {
        return scavengerCooldownStep;
    }

    public void setScavengerCooldownStep(int scavengerCooldownStep) {
        this.scavengerCooldownStep = scavengerCooldownStep;
    }

    public int getAsmScavengerCooldownStep() {
        return asmScavengerCooldownStep;
    }

    public void setAsmScavengerCooldownStep(int asmScavengerCooldownStep) {
        this.asmScavengerCooldownStep = asmScavengerCooldownStep;
    }

    public int getLastLteStage() {
        return lastLteStage;
    }

    public void setLastLteStage(int lastLteStage) {
        this.lastLteStage = lastLteStage;
    }

    public String getLastASMEventHash() {
        return lastASMEventHash;
    }

    public void setLastASMEventHash(String lastASMEventHash) {
        this.lastASMEventHash = lastASMEventHash;
    }

    public float getTipCurrencySecondsCollectedToday() {
        return tipCurrencySecondsCollectedToday;
    }

    public void setTipCurrencySecondsCollectedToday(float tipCurrencySecondsCollectedToday) {
        this.tipCurrencySecondsCollectedToday = tipCurrencySecondsCollectedToday;
    }

    public String getEmail() {
        return email;
    }

    public ASMGiftPromise getAsmGiftPromise() {
        return asmGiftPromise;
    }

    public void setAsmGiftPromise(ASMGiftPromise asmGiftPromise) {
        this.asmGiftPromise = asmGiftPromise;
    }

    public ASMEnterTracking getAsmEnterTracking() {
        return asmEnterTracking;
    }

    public SubscriptionsSaveData getSubscriptionsSaveData() {
        return subscriptionsSaveData;
    }

    public PeacefulGearSaveData getPeacefulGearSaveData() {
        return peacefulGearSaveData;
    }

    public TrioOffersSaveData getTrioOffersSaveData() {
        return trioOffersSaveData;
    }

    public SandwichOfferData getSandwichOfferData() {
        return sandwichOfferData;
    }

    public SerializableObjectIntMap<String> getRushShopBuyAmountMap() {
        return rushShopBuyAmountMap;
    }

    public RescuePlayerData getRescuePlayerData() {
        return rescuePlayerData;
    }

    public int getAsmNotifPromptShownCount() {
        return this.asmNotifPromptShownCount;
    }

    public void setAsmNotifPromptShownCount(int newValue) {
        this.asmNotifPromptShownCount = newValue;
    }

    public SerializableObjectIntMap<String> getDiamondOfferPurchaseCount() {
        return diamondOfferPurchaseCount;
    }

    public int getArenaLastSeenRank() {
        return arenaLastSeenRank;
    }

    public void setArenaLastSeenRank(int arenaLastSeenRank) {
        this.arenaLastSeenRank = arenaLastSeenRank;
    }

    public String getArenaLastSeenPoints() {
        return arenaLastSeenPoints;
    }

    public void setArenaLastSeenPoints(String arenaLastSeenPoints) {
        this.arenaLastSeenPoints = arenaLastSeenPoints;
    }

    public boolean isWebshopWidgetShownOnce() {
        return webshopWidgetShownOnce;
    }

    public void setWebshopWidgetShownOnce(boolean webshopWidgetShownOnce) {
        this.webshopWidgetShownOnce = webshopWidgetShownOnce;
    }

    public boolean isChatVisitedOnce() {
        return chatVisitedOnce;
    }

    public void setChatVisitedOnce(boolean chatVisitedOnce) {
        this.chatVisitedOnce = chatVisitedOnce;
    }

    public boolean isSkipDrawTicketPurchaseConfirmToday() {
        return skipDrawTicketPurchaseConfirmToday;
    }

    public void setSkipDrawTicketPurchaseConfirmToday(boolean skipDrawTicketPurchaseConfirmToday) {
        this.skipDrawTicketPurchaseConfirmToday = skipDrawTicketPurchaseConfirmToday;
    }

    public int getWorldFightSharesSentToday() {
        return worldFightSharesSentToday;
    }

    public void setWorldFightSharesSentToday(int worldFightSharesSentToday) {
        this.worldFightSharesSentToday = worldFightSharesSentToday;
    }

    public String getBladeUpgradeState() {
        return bladeUpgradeState;
    }

    public void setBladeUpgradeState(String bladeUpgradeState) {
        this.bladeUpgradeState = bladeUpgradeState;
    }

    public int getCurrentBladeUpgradeCount() {
        return currentBladeUpgradeCount;
    }

    public void setCurrentBladeUpgradeCount(int currentBladeUpgradeCount) {
        this.currentBladeUpgradeCount = currentBladeUpgradeCount;
    }

    public GearUpgradeData getGearUpgradeData() {
        return gearUpgradeData;
    }

    public boolean isCameraShakeOn() {
        return cameraShakeOn;
    }

    public void setCameraShakeOn(boolean cameraShakeOn) {
        this.cameraShakeOn = cameraShakeOn;
    }

    @Override
    protected int getCurrDataVersion() {
        return DATA_VERSION;
    }

    @Override
    public void postRead() {
        super.postRead();
        hcValue.set(hc);
        missionsData.postRead();
    }

    @Override
    protected void preWrite() {
        hc = hcValue.getAsInt();
        missionsData.preWrite();
        super.preWrite();
    }

    @Override
    public void initIfEmpty() {
        location = "desert";
        level = 0;
        globalLevel = 0;
        // setHc already writes both hc and hcValue, so the next line stores the same zero into
        // hcValue again.
        setHc(0);
        hcValue.set(0);
        upAdsPerLevel = 0;
        offlineEarningsBuffer = BigNumber.make(0);

        lteOfflineEarningsBuffer = BigNumber.make(0);
        missionModesGameplayTime = 0f;
        profitGameplay = 0f;
        missionsGameplayTime = 0f;
        lteGameplayTime = 0f;
        coreGameplayTime = 0f;
        discordDialogShowAmount = 0;

        completedFakeArenaFights = 0;
        arenaWinFights = 0;
        tipCurrencySecondsCollectedToday = 0f;

        usernameSet = false;
        usernameChangeSuggestedInArena = false;
        usernameChangeSuggestedInLTELeaderBoard = false;

        subscriptionSaveData = new SubscriptionSaveData();

        globalProfitsDoubler = false;

        boostOwnerMap = new ObjectMap<>();
        rwNotificationSeenAtMs = new ObjectMap<>();
        injectablePerks = new ObjectSet<>();
        permanentPerks = new SerializableObjectIntMap<>(String.class);
        chests = new ObjectIntMap<>();
        consumableItems = new Array<>();

        mainGameLevelData = new PlayerLevelData();
        // The level and missions objects must be created and then have initEmpty called; creating
        // them alone would skip their own empty-state setup.
        mainGameLevelData.initEmpty();

        missionsData = new MissionsSaveData();
        missionsData.initEmpty();

        // Stamps the current platform clock time as the last collection time for a new profile.
        liveFightSaveData.setLastCollectedTime(API.get(PlatformUtils.class).Misc().currentTimeMillis());

        mainGameQuestSaveData = new MainGameQuestSaveData();
        zombiePassSaveData = new ZombiePassSaveData();
        fundsSaveData = new FundsSaveData();

        zombieHuntSaveData = new ZombieHuntSaveData();

        lastSeenNewsId = "";
        // MathUtils.random with two ints includes both ends, so names run from "Player1000" to
        // "Player9999"; for example, a draw of 4821 gives "Player4821".
        username = "Player" + MathUtils.random(1000, 9999);

        skipDrawTicketPurchaseConfirmToday = false;

        cameraShakeOn = true;
    }

    public void registerBoostOwner(String boosterName, IBoosterOwner owner) {
        // Stores owner.getOwnerId() under the booster name, and a second registration with the
        // same name overwrites the earlier owner. Fails if boostOwnerMap is still null, so it
        // needs initIfEmpty or a loaded map first.
        boostOwnerMap.put(boosterName, owner.getOwnerId());
    }

    public void resetLevel() {
        // Clears the main-game level data, then reloads the per-level ad limit from the
        // remote-config integer key "upgrade_rw_limit_per_level", so a changed remote value
        // applies from the next reset on.
        mainGameLevelData.setEmpty();
        upAdsPerLevel = API.get(PlatformUtils.class).Firebase().getRCInt("upgrade_rw_limit_per_level");
    }

    @Override
    public void healthCheck() {
        super.healthCheck();

        if (chests == null) {
            chests = new ObjectIntMap<>();
        }

        if (lteTrackStates == null) {
            lteTrackStates = new ObjectIntMap<>();
        }

        if (missionsData == null) {
            // A missionsData recreated here gets no initEmpty call, unlike the one made in
            // initIfEmpty.
            missionsData = new MissionsSaveData();
        }

        if(consumableItems == null) {
            consumableItems = new Array<>();
        }

        if(subscriptionSaveData == null) {
            subscriptionSaveData = new SubscriptionSaveData();
        }

        if(trioOffersSaveData == null) {
            trioOffersSaveData = new TrioOffersSaveData();
        }

        if(rwNotificationSeenAtMs == null) {
            rwNotificationSeenAtMs = new ObjectMap<>();
        }
    }

    @Override
    public boolean isCompatibleWithLTE(LTEScheduleData.LTETrack track) {
        if (track.isHasLevelFilter()) {
            return globalLevel >= track.getLevel();
        }

        return super.isCompatibleWithLTE(track);
    }

    /**
     * Scans the equipped peaceful gear in map order and returns the first item whose data name
     * equals the given name. Returns null when no equipped item matches, including when the map is
     * empty.
     */
    public ItemSaveData findPeacefulGearItem(String name) {
        for (IntMap.Entry<ItemSaveData> item : equippedPeacefulGear) {
            if (item.value.getPeacefulGearItemData().getName().equals(name)) {
                return item.value;
            }
        }
        return null;
    }

    public void setEmail(String email) {
        // Stores the address before firing EmailRetrievedEvent, so any listener that calls
        // getEmail already sees the new value.
        this.email = email;
        EmailRetrievedEvent.fire(email);
    }

    /**
     * Protected, so callers outside the package and subclasses cannot rename the player; the only
     * public path to username is the getter.
     */
    protected void setUsername(String username) {
        this.username = username;
    }

    public int getHc() {
        // Reads the protected holder rather than the serialized hc and narrows its long value to
        // int.
        return (int) hcValue.get();
    }

    public void setHc(int hc) {
        // Writes both copies at once, so hc and hcValue agree right away without waiting for
        // preWrite.
        this.hc = hc;
        hcValue.set(hc);
    }

    public IFightData generateFightData() {
        // Builds a new IFightData from this profile. It copies the username and the mission-level
        // identity fields, and it adds the skin inventory and unlocked characters into the fight
        // data's own collections. The gear, pet, farm, spec, drone, tactical and book save objects
        // are handed over by setter.
        IFightData iFightData = new IFightData();
        iFightData.setUsername(username);

        // get some of the data from missiondata
        MissionGlobalPlayerData missionGlobalPlayerData = missionsData.getMissionGlobalPlayerData();
        String title = missionGlobalPlayerData.getTitle();
        String frame = missionGlobalPlayerData.getFrame();
        String avatar = missionGlobalPlayerData.getAvatar();
        String character = missionGlobalPlayerData.getCharacter();

        iFightData.setTitle(title);
        iFightData.setFrame(frame);
        iFightData.setAvatar(avatar);
        iFightData.setCharacter(character);

        // addAll appends to the collection already held by the new IFightData, rather than
        // replacing it with missionsData's collection.
        iFightData.getSkinventory().addAll(missionsData.getSkinventory());

        iFightData.setMilitaryGearSaveData(missionsData.getMilitaryGearSaveData());

        iFightData.setPetsSaveData(missionsData.getPetsSaveData());

        iFightData.setFarmSaveData(missionsData.getFarmSaveData());

        iFightData.setSpecsSaveData(missionsData.getSpecsSaveData());

        iFightData.setDronesSaveData(missionsData.getDronesSaveData());

        iFightData.setTacticalSaveData(missionsData.getTacticalSaveData());

        iFightData.setBooksSaveData(missionsData.getBooksSaveData());

        iFightData.setMissionLevel(missionsData.getLevel());

        // Walks the unlocked characters and adds each one to the character inventory of the fight
        // data; an empty set leaves that inventory unchanged.
        Iterator<String> iterator = missionGlobalPlayerData.getUnlockedCharacters().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            iFightData.getCharacterInventory().add(key);
        }
        return iFightData;
    }
}
