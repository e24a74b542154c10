/*
 * Owns the farm's helper managers and is the static entry point for planting, harvesting, claiming
 * the cart, moving the farm clock and herb inventory queries. Each tile action first calls
 * syncFarmState so growth is brought up to the real clock before any check, then saves and
 * refreshes the tile visuals and the cart widget. Tiles grow only by open farm time taken from
 * FarmTimeManager. A new farm day clears planted tiles unless the farming pass catch-up in
 * FarmAfkManager is active. Herbs claimed from the cart raise the count that sets the farmhouse
 * level and unlocks herb slots.
 */
package com.dralevia.zombieoutpost.farm.logic;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.IProfitIncreaseInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.HerbSlotUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.herbs.HerbChestLevelUpAnalyticsEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.HerbsAddedEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.SwitchToDayEvent;
import com.dralevia.zombieoutpost.events.trade.herbs.SwitchToNightEvent;
import com.dralevia.zombieoutpost.farm.data.FarmGameData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmTileSaveData;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.events.FarmForwardTimeEvent;
import com.dralevia.zombieoutpost.farm.events.FarmHarvestEvent;
import com.dralevia.zombieoutpost.farm.events.FarmPlantEvent;
import com.dralevia.zombieoutpost.farm.ui.FarmUILayout;
import com.dralevia.zombieoutpost.farm.ui.widget.farm.cart.FarmCartProgressWidget;
import com.dralevia.zombieoutpost.farm.world.Farm;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.missions.managers.ChestLevelTracker;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FarmHerbFlyoutEntity;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.screens.drop.HerbDropScreen;

import lombok.Getter;

/**
 * The farm. Seeds are planted on tiles, grow while the farm day is open, and are harvested into
 * a cart; a full enough cart is claimed into the herb inventory, where herbs are equipped,
 * enhanced and converted like books. Herbs harvested are drawn at the farmhouse level, which
 * rises with the herbs claimed.
 */
public class FarmManager implements EventListener {

    /**
     * Farm state is synced with the clock at most this often while the farm is on screen.
     */
    private static final float SYNC_INTERVAL_SECONDS = 1f;

    /**
     * Exposes the summed owned bonus of all herbs as a profit multiplier, together with a title,
     * icon and the "herbs" navigator.
     */
    private final IProfitIncreaseInfoData profitIncreaseInfoData = new IProfitIncreaseInfoData() {
        @Override
        public String getTitle() {
            return I18NKeys.HERBS.getKey();
        }

        @Override
        public Drawable getIconDrawable() {
            return Resources.getDrawable("ui-growth-herb");
        }

        @Override
        public float getProfitMul() {
            return getOverallOwnedBonus();
        }

        @Override
        public ANavigator<?> getNavigator() {
            return API.get(URSManager.class).getNavigator("herbs");
        }
    };

    @Getter
    private final FarmTileManager tileManager;
    @Getter
    private final FarmTimeManager timeManager;
    @Getter
    private final HerbsDrawMachine drawMachine;
    @Getter
    private final HerbsLoadoutManager loadoutManager;
    @Getter
    private final HerbsEnhancementManager enhancementManager;
    @Getter
    private final HerbsMaxLevelItemConvertor maxLvlConvertor;
    @Getter
    private final FarmAfkManager afkManager;

    private final HerbDropRateInfoProvider dropRateInfoProvider;
    /**
     * Follows the farmhouse level as it is derived from the cart claimed amount. After that amount
     * changes, refresh must be called so analytics fire.
     */
    private final ChestLevelTracker farmhouseLevelTracker = new ChestLevelTracker();

    /**
     * The day or night look the scene currently shows. It is compared with the clock so switch
     * events fire only when the look changes.
     */
    private boolean nightVisualMode;
    /**
     * Frame time gathered since the last sync.
     */
    private float syncTimer;

    public FarmManager() {
        this(new FarmTimeManager());
    }

    public FarmManager(FarmTimeManager timeManager) {
        this.timeManager = timeManager;
        tileManager = new FarmTileManager();
        drawMachine = new HerbsDrawMachine();
        loadoutManager = new HerbsLoadoutManager();
        enhancementManager = new HerbsEnhancementManager();
        maxLvlConvertor = new HerbsMaxLevelItemConvertor();
        dropRateInfoProvider = new HerbDropRateInfoProvider();
        // The FarmAfkManager constructor only stores this reference and registers for events. The
        // helpers it reads later through getters are already set by this point.
        afkManager = new FarmAfkManager(this);

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // Analytics fire once per farmhouse level gained.
        farmhouseLevelTracker.init(() -> getSaveData().getCartClaimedAmount(), getConfig().getFarmhouseLevelUnlockReqs(),
                HerbChestLevelUpAnalyticsEvent::fire);
        // Runs the catch-up or the plain sync before the look is set, so the look matches the
        // clock after growth is settled.
        afkManager.onGameStart();
        nightVisualMode = isNightTime();
    }

    // Aliases

    public static FarmManager get() {
        return API.get(FarmManager.class);
    }

    public static FarmGameData getConfig() {
        return GameData.get().getFarmGameData();
    }

    public static FarmSaveData getSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getFarmSaveData();
    }

    public static IProfitIncreaseInfoData getProfitIncreaseInfoData() {
        return get().profitIncreaseInfoData;
    }

    public static DropRateInfoProvider getDropRateInfoProvider() {
        return get().dropRateInfoProvider;
    }

    // Items

    public static HerbItemData getItemData(String name) {
        return getConfig().getItemData(name);
    }

    public static boolean hasItem(String name) {
        return getSaveData().hasItem(name);
    }

    public static Herb getItem(String name) {
        return getItem(name, getSaveData());
    }

    public static Herb getItem(String name, FarmSaveData saveData) {
        return saveData.getItem(name);
    }

    /**
     * Neither saves nor fires HerbsAddedEvent; the caller does both.
     */
    public static void addItem(HerbItemData itemData) {
        Herb herb = getSaveData().getOrCreateItemSaveData(itemData.getName());
        herb.setQuantity(herb.getQuantity() + 1);
        // Fires once per single herb. addItems below wraps this with one save and one
        // HerbsAddedEvent.
        HerbAddedEvent.fire(herb, 1);
    }

    /**
     * Adds amount herbs one at a time, then saves, pushes the herbs remotely and fires
     * HerbsAddedEvent once. The save and the events still happen when amount is 0.
     */
    public void addItems(HerbItemData itemData, int amount) {
        for (int i = 0; i < amount; i++) {
            addItem(itemData);
        }
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();
        API.get(EventModule.class).quickFire(HerbsAddedEvent.class);
    }

    public static int getMaxLevel() {
        return getConfig().getMaxLevel();
    }

    // Loadouts

    public static int getMaxSlotsCount() {
        return get().getLoadoutManager().getMaxSlots();
    }

    public static int getMaxLoadoutsCount() {
        // A negative configured value counts as 0.
        return Math.max(0, getConfig().getMaxLoadouts());
    }

    public static void setCurrentLoadout(ItemLoadoutSaveData<String> loadout) {
        get().getLoadoutManager().setCurrentLoadout(loadout);
    }

    public static void setLoadoutTitle(int index, String title) {
        get().getLoadoutManager().setLoadoutTitle(index, title);
    }

    public static boolean isEquipped(Herb herb) {
        return get().getLoadoutManager().isEquipped(herb);
    }

    /**
     * Herb slots unlock with the herbs claimed from the cart; 0 when unconfigured.
     */
    public static int getClaimsRequiredToUnlockSlot(int slot) {
        int[] unlocks = getConfig().getSlotUnlocks();
        // A missing table or an index out of range needs no claims, so the slot counts as free.
        if (unlocks == null || slot < 0 || slot >= unlocks.length) {
            return 0;
        }
        return unlocks[slot];
    }

    // Owned bonus

    /**
     * Level 0 counts as one step, like books: 5 per rarity at level 2 gives 5 * 3 / 100 = 0.15.
     */
    public static float getOwnedBonus(Herb herb) {
        DrawRarity rarity = herb.getRarity();
        // A herb without a rarity gives no bonus. A rarity missing from the profit table gives 0
        // through the get default.
        if (rarity == null) return 0f;
        return getConfig().getProfitPerRarity().get(rarity, 0f) * (herb.getLevel() + 1) / 100f;
    }

    public static float getOverallOwnedBonus() {
        float bonus = 0f;
        // Every owned herb in the inventory counts, with no check on whether it is equipped.
        for (Herb herb : getSaveData().getInventory()) {
            bonus += getOwnedBonus(herb);
        }
        return bonus;
    }

    // Farmhouse

    public static int getFarmhouseLevel() {
        // The level is worked out from the claimed amount each time and is not stored.
        return ChestLevelTracker.calculateLevel(getSaveData().getCartClaimedAmount(), getConfig().getFarmhouseLevelUnlockReqs());
    }

    /**
     * Moves claim progress to the level's threshold (cheats and unlock-all) and saves.
     */
    public static void setFarmhouseLevel(int level) {
        FarmManager manager = get();
        // Slot counts are taken before and after the change, so only slots that newly opened fire
        // unlock events.
        int oldSlots = manager.loadoutManager.getUnlockedSlotsAmount();
        // The claimed amount is set to the level's threshold. A level below the current one lowers
        // it.
        getSaveData().setCartClaimedAmount(ChestLevelTracker.progressForLevel(level, getConfig().getFarmhouseLevelUnlockReqs()));
        manager.farmhouseLevelTracker.refresh();
        fireSlotUnlocks(oldSlots, manager.loadoutManager.getUnlockedSlotsAmount());
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();
    }

    private static void fireSlotUnlocks(int oldSlots, int newSlots) {
        // Example: going from 2 slots to 4 fires for slots 2 and 3. No change, or fewer slots,
        // fires nothing.
        for (int i = oldSlots; i < newSlots; i++) {
            HerbSlotUnlockEvent.fire(i);
        }
    }

    // Clock, day and night

    public static long getCurrentFarmTimeMs() {
        return get().timeManager.getCurrentFarmTimeMs();
    }

    public static boolean isNightTime() {
        return get().timeManager.isNightTime();
    }

    /**
     * The night look the scene shows; it follows the clock through updateFarmDayNight.
     */
    public static boolean isNightVisualMode() {
        return get().nightVisualMode;
    }

    /**
     * Switches the scene between day and night when the clock crossed the day's end (or a new day
     * began), firing SwitchToDayEvent or SwitchToNightEvent. Tile growth is synced separately.
     */
    public static void updateFarmDayNight() {
        FarmManager manager = get();
        boolean night = manager.timeManager.isNightTime();
        // Leaving early when the look already matches keeps repeated calls from firing switch
        // events again.
        if (night == manager.nightVisualMode) return;
        manager.nightVisualMode = night;
        if (night) {
            SwitchToNightEvent.fire();
        } else {
            SwitchToDayEvent.fire();
        }
    }

    /**
     * Cheat: sets the farm clock to the morning of the current farm day.
     */
    public static void setDay() {
        FarmTimeManager time = get().timeManager;
        // The day start is taken from the real time, so the cheat lands on the current farm day.
        time.setCurrentFarmTimeMs(time.getDayStartMs(time.getRealTimeMs()));
        API.get(SaveData.class).save();
        updateFarmDayNight();
    }

    /**
     * Cheat: sets the farm clock to the end of the current farm day.
     */
    public static void setNight() {
        FarmTimeManager time = get().timeManager;
        // Day start plus the active duration is the end of the open day, so isNightTime should
        // turn true.
        time.setCurrentFarmTimeMs(time.getDayStartMs(time.getRealTimeMs()) + FarmTimeManager.ACTIVE_DURATION_MS);
        API.get(SaveData.class).save();
        updateFarmDayNight();
    }

    /**
     * Grows the tiles by the open farm time since the last sync. When a new farm day began since
     * then, the farm is reset for the day first (farming pass holders are caught up instead).
     */
    public void syncFarmState() {
        FarmSaveData saveData = getSaveData();
        long now = timeManager.getRealTimeMs();
        long last = saveData.getLastFarmStateSyncTimeMs();
        // First sync, or a stamp later than now: only the stamp is set, and nothing grows.
        if (last <= 0L || last > now) {
            saveData.setLastFarmStateSyncTimeMs(now);
            return;
        }
        // With the pass active, the day change is not reset here. Growth simply uses the open time
        // between the two moments, and the catch-up does the rest.
        if (!timeManager.isSameFarmDay(last, now) && !afkManager.isAutoWorkActive()) {
            // The rest of the last synced day, then the reset, then today's open time so far.
            long lastDayEnd = timeManager.getDayStartMs(last) + FarmTimeManager.ACTIVE_DURATION_MS;
            // Max keeps this from going negative when the farm clock at the last sync was already
            // past the day's end, for example at night. The result is then no growth.
            tileManager.grow(Math.max(0L, lastDayEnd - timeManager.getFarmTimeAt(last)) / 1000f);
            resetForNewDay();
            // Today's growth is the farm time now minus today's start.
            tileManager.grow((timeManager.getFarmTimeAt(now) - timeManager.getDayStartMs(now)) / 1000f);
        } else {
            tileManager.grow(timeManager.getOpenTimeBetween(last, now) / 1000f);
        }
        // The stamp moves after growing, so the next sync counts only the time after this one.
        saveData.setLastFarmStateSyncTimeMs(now);
    }

    /**
     * A new farm day clears every planted tile; seeds whose yield was not all harvested went bad
     * and are counted for the reset dialog.
     */
    private void resetForNewDay() {
        FarmSaveData saveData = getSaveData();
        int spoiled = 0;
        for (FarmTileSaveData tile : saveData.getTileSaveData()) {
            if (!tile.isHasSeed()) continue;
            // Only seeded tiles whose harvests fell short of their yield count as spoiled. A fully
            // harvested tile would already have been cleared by harvestIntoCart.
            if (tile.getHarvestedCount() < tile.getTotalYield()) spoiled++;
            tile.clearSeed();
        }
        saveData.setSeedsCleared(spoiled);
        // The dialog flag is set on every reset, even when nothing spoiled.
        saveData.setShouldShowResetDialog(true);
    }

    /**
     * Called every frame while the farm is on screen.
     */
    public void update(float delta) {
        syncTimer += delta;
        if (syncTimer < SYNC_INTERVAL_SECONDS) return;
        // The timer goes back to 0 instead of subtracting the interval. With frames of 0.3 s, a
        // sync runs at 1.2 s and the extra 0.2 s is dropped.
        syncTimer = 0f;
        syncFarmState();
        updateFarmDayNight();
        tileManager.updateTilesVisualStates();
    }

    // Planting and harvesting

    /**
     * Plants a seed on an added, empty tile during the farm day, spending the configured seeds.
     */
    public static boolean plant(int tileIndex) {
        FarmManager manager = get();
        FarmTileManager tiles = manager.tileManager;
        // The index is checked before syncing or reading the tile list.
        if (tileIndex < 0 || tileIndex >= tiles.getTileCount()) return false;
        // Syncing first lets the night check and the tile's seed state reflect the current time.
        manager.syncFarmState();
        FarmTileSaveData data = getSaveData().getTileSaveData().get(tileIndex);
        if (tiles.isLocked(tileIndex) || !data.isAdded() || data.isHasSeed()) return false;
        if (isNightTime()) return false;

        int seedCost = Math.max(0, getConfig().getSeedCost());
        // The balance is checked before spending. A cost of 0 plants without any purchase call.
        if (CustomCurrencyBank.getAmount(CustomCurrency.SEED) < seedCost) return false;
        if (seedCost > 0) {
            API.get(MissionsCurrencyManager.class).purchase(Cost.make(CustomCurrency.SEED, seedCost), "farm_plant", "farm");
        }

        // clearSeed runs before the new seed is set, so the tile starts from a cleared state.
        data.clearSeed();
        data.setHasSeed(true);
        // The yield is at least 1, which lets harvestIntoCart always finish the seed.
        data.setTotalYield(Math.max(1, getConfig().getTileYield()));

        API.get(SaveData.class).save();
        tiles.updateTilesVisualStates();
        FarmPlantEvent.fire(tiles.getTile(tileIndex));
        return true;
    }

    /**
     * Harvests the grown part of a tile's yield into the cart, as far as the cart has room. Each
     * herb is drawn at the farmhouse level. A tile whose whole yield is harvested becomes empty.
     * Returns how many herbs went into the cart.
     */
    public static int harvest(int tileIndex) {
        FarmManager manager = get();
        FarmTileManager tiles = manager.tileManager;
        if (tileIndex < 0 || tileIndex >= tiles.getTileCount()) return 0;
        manager.syncFarmState();
        if (isNightTime()) return 0;

        // Limited by cart room. Example: 5 harvestable, a cart maximum of 20 and 18 pending allow
        // 2.
        int amount = Math.min(tiles.getHarvestableAmount(tileIndex), getCartMaxItems() - getCartPendingCount());
        if (amount <= 0) return 0;

        // The draw may return fewer herbs than asked, so the actual count is used from here on.
        int harvested = manager.harvestIntoCart(tileIndex, amount);
        if (harvested <= 0) return 0;

        // Saving, the event and the HUD refresh happen only when something went into the cart.
        API.get(SaveData.class).save();
        FarmHarvestEvent.fire(tiles.getTile(tileIndex), harvested);
        tiles.updateTilesVisualStates();
        updateCartProgress();
        return harvested;
    }

    /**
     * Moves up to amount herbs of the tile into the cart and counts them as harvest progress.
     */
    int harvestIntoCart(int tileIndex, int amount) {
        FarmSaveData saveData = getSaveData();
        FarmTileSaveData data = saveData.getTileSaveData().get(tileIndex);

        Array<HerbItemData> drawn = drawMachine.draw(amount);
        // An empty draw leaves the tile and the totals untouched.
        if (drawn.isEmpty()) return 0;
        for (HerbItemData itemData : drawn) {
            saveData.getHarvestedHerbs().add(new Herb(itemData.getName()));
        }

        int harvested = drawn.size;
        data.setHarvestedCount(data.getHarvestedCount() + harvested);
        // Example: a yield of 3 harvested as 1 and then 2 reaches 3 and empties the tile.
        if (data.getHarvestedCount() >= data.getTotalYield()) {
            data.clearSeed();
        }

        int previous = saveData.getHarvestAmount();
        saveData.setHarvestAmount(previous + harvested);
        // The tile manager gets the old and new farm-wide harvest totals.
        tileManager.onHarvestProgress(previous, previous + harvested);
        return harvested;
    }

    // Cart

    public static int getCartPendingCount() {
        return getSaveData().getHarvestedHerbs().size;
    }

    public static int getCartMaxItems() {
        return getConfig().getCartMaxItems();
    }

    public static int getCartMinItemsToClaim() {
        return getConfig().getCartMinItemsToClaim();
    }

    public static boolean canClaimCart() {
        int pending = getCartPendingCount();
        // The check on pending above 0 keeps an empty cart from being claimed even when the
        // configured minimum is 0.
        return pending > 0 && pending >= getCartMinItemsToClaim();
    }

    /**
     * Claims every herb in the cart into the inventory once the cart holds the minimum. The
     * claimed herbs raise the farmhouse level and may unlock herb slots.
     */
    public static boolean claimCart() {
        if (!canClaimCart()) return false;
        FarmManager manager = get();
        FarmSaveData saveData = getSaveData();
        Array<Herb> cart = saveData.getHarvestedHerbs();

        int oldSlots = manager.loadoutManager.getUnlockedSlotsAmount();

        Array<HerbItemData> claimed = new Array<>(cart.size);
        ObjectIntMap<String> counts = new ObjectIntMap<>();
        for (Herb herb : cart) {
            HerbItemData itemData = getItemData(herb.getName());
            // Herbs with no item data are left out of the inventory and the drop screen.
            if (itemData == null) continue;
            claimed.add(itemData);
            counts.getAndIncrement(herb.getName(), 0, 1);
        }
        // Herbs are grouped by name, so each name gets one quantity update and one HerbAddedEvent.
        // Three herbs of one name give one event with a count of 3.
        for (ObjectIntMap.Entry<String> entry : counts) {
            Herb herb = saveData.getOrCreateItemSaveData(entry.key);
            herb.setQuantity(herb.getQuantity() + entry.value);
            HerbAddedEvent.fire(herb, entry.value);
        }

        // Uses the whole cart size, so herbs skipped above for missing data count too.
        saveData.setCartClaimedAmount(saveData.getCartClaimedAmount() + cart.size);
        // The count is read before the cart is cleared on the next line.
        int claimedCount = cart.size;
        saveData.clearHarvestedHerbs();

        // The tracker is refreshed only after the claimed amount changes, so it fires for levels
        // just gained.
        manager.farmhouseLevelTracker.refresh();
        fireSlotUnlocks(oldSlots, manager.loadoutManager.getUnlockedSlotsAmount());

        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserHerbs();
        HerbDrawFinishedEvent.fire(claimedCount);
        API.get(EventModule.class).quickFire(HerbsAddedEvent.class);

        // The drop screen opens only once the UI exists and is initialized. A claim made earlier
        // still completes without it.
        if (!claimed.isEmpty() && GameUI.get() != null && GameUI.get().isInitialized()) {
            CustomScreenManager.show(HerbDropScreen.class).setData(claimed);
        }
        updateCartProgress();
        return true;
    }

    /**
     * Shows the cart's herbs and whether it can be claimed on the farm HUD, once the UI exists.
     */
    public static void updateCartProgress() {
        GameUI gameUI = GameUI.get();
        // Before the UI or farm layout exists this returns quietly. Callers can use it at any
        // time.
        if (gameUI == null) return;
        FarmUILayout layout = gameUI.getFarmUILayout();
        if (layout == null) return;
        FarmCartProgressWidget widget = layout.getMainLayout().getFarmCartProgressWidget();
        widget.setHerbs(getSaveData().getHarvestedHerbs(), canClaimCart());
    }

    // Time tickets

    /**
     * Spends a forward ticket to move the farm clock forward; the tiles grow by the same time.
     */
    public static boolean forwardTime() {
        FarmManager manager = get();
        // Checks for a ticket before syncing, so a failed attempt with no ticket does no work.
        if (CustomCurrencyBank.getAmount(CustomCurrency.FORWARD_TICKET) < 1) return false;
        manager.syncFarmState();
        if (isNightTime()) return false;

        // Example: 30 configured minutes ask for 1_800_000 ms. The returned shift is how far the
        // clock actually moved.
        long shift = manager.timeManager.shiftFarmTime((long) (getConfig().getForwardMinutes() * 60_000L));
        // The ticket is spent only when the clock moved forward.
        if (shift <= 0L) return false;
        API.get(MissionsCurrencyManager.class).purchase(Cost.make(CustomCurrency.FORWARD_TICKET, 1), "farm_forward", "farm");
        // Tiles grow by the actual shift rather than the configured minutes.
        manager.tileManager.grow(shift / 1000f);

        API.get(SaveData.class).save();
        manager.tileManager.updateTilesVisualStates();
        // Minutes are truncated: a shift of 90_000 ms reports 1.
        FarmForwardTimeEvent.fire((int) (shift / 60_000L));
        updateFarmDayNight();
        return true;
    }

    /**
     * Spends a rewind ticket to move the farm clock back, giving more open farm time today.
     */
    public static boolean rewindTime() {
        if (CustomCurrencyBank.getAmount(CustomCurrency.REWIND_TICKET) < 1) return false;
        // The cast drops any fractional minutes.
        int minutes = (int) getConfig().getRewindMinutes();
        // The ticket is spent only after the clock actually moved back.
        if (!get().tryRewindMinutes(minutes)) return false;
        API.get(MissionsCurrencyManager.class).purchase(Cost.make(CustomCurrency.REWIND_TICKET, 1), "farm_rewind", "farm");
        API.get(SaveData.class).save();
        return true;
    }

    /**
     * Moves the farm clock back by the given hours, not before the day's start. Returns whether
     * the clock moved. The herbs tutorial uses it to make sure the farm is open.
     */
    public boolean tryRewind(int hours) {
        // Example: 2 hours become 120 minutes.
        return tryRewindMinutes(hours * 60);
    }

    private boolean tryRewindMinutes(int minutes) {
        syncFarmState();
        // Tile growth is not undone. Only the clock moves, which opens more time in the day.
        long shift = timeManager.shiftFarmTime(-minutes * 60_000L);
        // A shift of 0 or more means the clock did not go back, so nothing is refreshed.
        if (shift >= 0L) return false;
        updateFarmDayNight();
        tileManager.updateTilesVisualStates();
        return true;
    }

    // Travel and camera

    public static void travelToFarm(boolean instant, Runnable completeCallback) {
        Navigation.TransitionConfig transitionConfig = new Navigation.TransitionConfig() {
            @Override
            protected void startLogic() {
                // The scene loads as the transition starts, so it is ready when the transition
                // ends.
                API.get(Farm.class).loadScene();
                super.startLogic();
            }

            @Override
            protected void endLogic() {
                API.get(OutpostGameScreen.class).setToFarm();
                // After arriving, the farm is unpaused and synced, and the tiles, look and cart
                // are refreshed. Time that passed while away then shows at once.
                API.get(Farm.class).setPaused(false);
                get().syncFarmState();
                updateFarmDayNight();
                get().tileManager.updateTilesVisualStates();
                updateCartProgress();
                super.endLogic();
            }
        };
        // An instant trip skips the transition screen.
        transitionConfig.setUseTransitionScreen(!instant);
        transitionConfig.setCompleteCallback(completeCallback);
        API.get(Navigation.class).goToFarm(transitionConfig, false);
    }

    public static void lockCameraDragManually() {
        API.get(Farm.class).getCameraController().setControls(false);
    }

    public static void unlockCameraDragManually() {
        API.get(Farm.class).getCameraController().setControls(true);
    }

    // Flyouts

    /**
     * Flies one icon per herb from the source actor to the farm inventory button.
     */
    public static void playHerbFlyout(Array<HerbItemData> herbs, Actor sourceActor) {
        if (herbs == null || herbs.isEmpty() || sourceActor == null) return;
        GameUI gameUI = GameUI.get();
        if (gameUI == null || gameUI.getFarmUILayout() == null) return;
        Actor target = gameUI.getFarmUILayout().getBottomPanel().getInventoryButton();
        // The copy means later changes to the caller's array do not change the icons.
        Array<HerbItemData> icons = new Array<>(herbs);
        // A one-element array lets the generator lambda advance the index. The modulo wraps it if
        // more entities are generated than there are herbs.
        int[] next = {0};
        FlyOutSystem.execute(FlyOutSystem.make()
                .size(120, 120)
                .count(icons.size)
                .sourceActor(sourceActor)
                .targetActor(target)
                .entityGenerator(() -> FarmHerbFlyoutEntity.make(icons.get(next[0]++ % icons.size).getIcon())));
    }
}
