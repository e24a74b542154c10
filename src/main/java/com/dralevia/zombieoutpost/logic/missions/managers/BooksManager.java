/*
 * Coordinates the player's book collection. It builds and holds the subsystems for drawing,
 * loadouts, max-level conversion, chain offers, enhancement, drop-rate info and chest-level
 * tracking, registers itself for events, and exposes most operations as static aliases that look
 * up the single registered instance through API. A draw shows the drop screen, draws either item
 * by item or in level-bounded batches, and writes the running draw count to save data after each
 * drop or segment so the chest level can rise during the draw. It then fires slot-unlock events,
 * saves locally, pushes the books remotely and hands the results to the screen. Ad rewards,
 * ad-draw levelling and the owned profit bonus are also derived here from config and save data.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.IProfitIncreaseInfoData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.books.BooksGameData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.save.AdDrawSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.BookSlotUnlockEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookChestLevelUpAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksAddedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.chainoffer.BooksChainOfferSystem;
import com.dralevia.zombieoutpost.logic.missions.managers.convert.BooksMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.machine.BooksDrawMachine;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.BookDropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.BooksEnhancementManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.BooksLoadoutManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.screens.drop.BookDropScreen;

import java.util.Iterator;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooksManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(BooksManager.class);


    /**
     * Requests strictly above this count take the batch path and the grouped drop screen; exactly
     * 250 still draws item by item.
     */
    private static final int BATCH_DRAW_THRESHOLD = 250;

    /**
     * Per-item totals from the latest batch draw. The map is cleared at the start of each batch
     * and then passed to the drop screen, so its contents must stay untouched until the next
     * batch.
     */
    private final ObjectIntMap<BookItemData> batchDropCounts = new ObjectIntMap<>();
    /**
     * Filled by the draw machine alongside batchDropCounts and returned as the spawned list, so
     * callers hold this shared array rather than a copy.
     */
    private final Array<BookItemData> batchDropOrder = new Array<>();

    /**
     * Entry for the total-profit breakdown; the multiplier is recomputed from the whole inventory
     * on every call.
     */
    private final IProfitIncreaseInfoData profitIncreaseInfoData = new IProfitIncreaseInfoData() {

        @Override
        public String getTitle() {
            return I18NKeys.BOOKS.getKey();
        }

        @Override
        public Drawable getIconDrawable() {
            return Resources.getDrawable("ui-total-profit-books-icon");
        }

        @Override
        public float getProfitMul() {
            return getOverallOwnedProfitBonus();
        }

        @Override
        public ANavigator<?> getNavigator() {
            // The navigator is looked up on each call under the "draw_books" key, not cached.
            URSManager ursManager = API.get(URSManager.class);
            return ursManager.getNavigator("draw_books");
        }
    };

    @Getter
    private final BooksDrawMachine drawMachine;

    @Getter
    private final BooksLoadoutManager loadoutManager;

    @Getter
    private final BooksMaxLevelItemConvertor maxLvlConvertor;

    @Getter
    private final BooksChainOfferSystem chainOfferSystem;

    @Getter
    private final BooksEnhancementManager enhancementManager;

    private final BookDropRateInfoProvider dropRateInfoProvider;

    private final ChestLevelTracker chestLevelTracker;

    /**
     * Reads config while building the chain offer system, so game data must already be loaded when
     * this is constructed. Registering as a listener enables the core-data and ad-reward handlers
     * below.
     */
    public BooksManager() {
        drawMachine = new BooksDrawMachine();
        loadoutManager = new BooksLoadoutManager();
        maxLvlConvertor = new BooksMaxLevelItemConvertor();
        chainOfferSystem = new BooksChainOfferSystem(getConfig().getChainOffers());
        enhancementManager = new BooksEnhancementManager();
        dropRateInfoProvider = new BookDropRateInfoProvider();
        chestLevelTracker = new ChestLevelTracker();

        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Same value as getTotalDrawsAmount: the lifetime draw count kept in save data.
     */
    public static int getDraws(){
        return getSaveData().getDrawAmount();
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event){
        chestLevelTracker.init(() -> getSaveData().getDrawAmount(), getConfig().getChestLevels(), curLevel -> {
            BookChestLevelUpAnalyticsEvent.fire(curLevel);
        });
    }

    // Aliases

    public static BooksManager get() {
        // Every static alias resolves the manager through this registry lookup.
        return API.get(BooksManager.class);
    }

    public static IProfitIncreaseInfoData getProfitIncreaseInfoData() {
        return get().profitIncreaseInfoData;
    }

    public static BooksGameData getConfig() {
        return GameData.get().getBooksGameData();
    }

    public static BooksSaveData getSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getBooksSaveData();
    }

    public static AdDrawSaveData getAdDrawSaveData() {
        return getSaveData().getAdDrawSaveData();
    }

    // Loadout Aliases

    public static int getMaxSlotsCount() {
        return get().getLoadoutManager().getMaxSlots();
    }

    public static int getMaxLoadoutsCount() {
        // A negative configured value is reported as zero loadouts.
        return Math.max(0, getConfig().getMaxLoadouts());
    }

    public static ItemLoadoutCollectionSaveData<String> getLoadouts() {
        return get().getLoadoutManager().getLoadouts();
    }

    public static void setCurrentLoadout(ItemLoadoutSaveData<String> loadout) {
        get().getLoadoutManager().setCurrentLoadout(loadout);
    }

    public static void setLoadoutTitle(int index, String title) {
        get().getLoadoutManager().setLoadoutTitle(index, title);
    }

    public static void quickEquip() {
        get().getLoadoutManager().quickEquip();
    }

    public static void equip(Book book) {
        get().getLoadoutManager().equip(book);
    }

    public static void equip(Book book, int slotID) {
        get().getLoadoutManager().equip(book, slotID);
    }

    public static void unequip(Book book) {
        get().getLoadoutManager().unequip(book);
    }

    public static void unequipAll() {
        get().getLoadoutManager().unequipAll();
    }

    public static boolean isSlotLocked(int slotID) {
        return get().getLoadoutManager().isSlotLocked(slotID);
    }

    public static boolean hasEmptySlotInCurrentLoadout() {
        return getEmptySlotIndexInCurrentLoadout() != -1;
    }

    public static int getEmptySlotIndexInCurrentLoadout() {
        return get().getLoadoutManager().getEmptySlotIndexInCurrentLoadout();
    }

    public static boolean isEquipped(String id) {
        return isEquipped(getItem(id));
    }

    public static boolean isEquipped(Book book) {
        return get().getLoadoutManager().isEquipped(book);
    }

    // Draw Aliases

    public static int getMaxLevel() {
        return getConfig().getMaxLevel();
    }

    public static Cost<ICurrency> getBaseDrawCost() {
        return getConfig().getBaseDrawCost();
    }

    public static Cost<ICurrency> getRwDrawCost() {
        return getConfig().getRwDrawCost();
    }

    public static Cost<ICurrency> getSpecialDrawCost() {
        return getConfig().getSpecialDrawCost();
    }

    public static int getBaseDrawAmount() {
        return getConfig().getBaseDrawAmount();
    }

    public static int getSpecialDrawAmount() {
        return getConfig().getSpecialDrawAmount();
    }

    /**
     * Fills the given array with the draw-multiplier choices. Up to four affordable multiples list
     * each value: 3 gives 1,2,3. Above four it picks 1, about a third, about two thirds, and the
     * maximum, with clamps keeping them strictly rising: 10 gives x2 = clamp(3,2,8) = 3, x3 =
     * clamp(6,4,9) = 6, so 1,3,6,10, and 5 gives 1,2,3,5.
     */
    public static void getDrawMultiplierMilestones(IntArray milestones) {
        if (milestones == null) {
            milestones = new IntArray();
        }
        milestones.clear();

        int maxM = getMaxAffordableDrawMultiplier();
        // Guarantees at least the single-draw option.
        int buyM = Math.max(1, maxM);

        if (buyM <= 4) {
            for (int i = 1; i <= buyM; i++) {
                milestones.add(i);
            }
            return;
        }
        milestones.add(1);

        int x2 = MathUtils.clamp(MathUtils.floor(buyM / 3f), 2, buyM - 2);

        milestones.add(x2);
        int x3 = MathUtils.clamp(MathUtils.floor(buyM * 2f / 3f), x2 + 1, buyM - 1);

        milestones.add(x3);
        milestones.add(buyM);
    }

    /**
     * Counts how many special draws the library tickets cover, using the special draw cost as the
     * price per multiple.
     */
    private static int getMaxAffordableDrawMultiplier() {
        long upgradeCost = getSpecialDrawCost().getCount().toNativeLong();

        long ticketAmount = CustomCurrencyBank.getAmount(CustomCurrency.LIBRARY_TICKET);

        return calculateMaxMultiplier(ticketAmount, upgradeCost);
    }

    /**
     * Returns 1 when either value is zero or negative, which also avoids dividing by zero.
     * Otherwise floor division clamped to [1, Integer.MAX_VALUE]: 25 tickets at cost 10 gives 2,
     * and 5 tickets at cost 10 still gives 1.
     */
    private static int calculateMaxMultiplier(long available, long costPerUpgrade) {
        if (available <= 0L || costPerUpgrade <= 0L) {
            return 1;
        }
        long milestones = available / costPerUpgrade;
        if (milestones < 1L) milestones = 1L;
        if (milestones > Integer.MAX_VALUE) milestones = Integer.MAX_VALUE;
        return (int) milestones;
    }

    /**
     * Walks the rarity styles from the end of the list backwards and returns the first whose
     * probability at the current chest level is above zero. Each style's ordinal picks a matrix
     * row and the level picks the column. Missing rows or columns are skipped, and null means no
     * style can drop.
     */
    public static RarityStyle getHighestPossibleRarityWithCurrentLevel() {
        DropRateInfoProvider dropRateProvider = getDropRateInfoProvider();
        float[][] probabilities = dropRateProvider.getRarityProbabilitiesMatrix();
        Array<RarityStyle> rarityStyles = dropRateProvider.getRarityStyles();
        int currentLevel = dropRateProvider.getCurrentLevel();

        for (int i = rarityStyles.size - 1; i >= 0; i--) {
            RarityStyle rarityStyle = rarityStyles.get(i);
            int rarityLevel = rarityStyle.ordinal();

            if (probabilities.length <= rarityLevel) {
                continue;
            }

            float[] levelProbabilities = probabilities[rarityLevel];
            if (levelProbabilities.length <= currentLevel) {
                continue;
            }

            if (levelProbabilities[currentLevel] > 0) {
                return rarityStyle;
            }
        }

        return null;
    }

    public static void performDrawTransaction(Cost<ICurrency> cost, int amount) {
        // The draw is handed to the transaction as its follow-up action under the "book_draw"
        // reason.
        API.get(SaveData.class).performTransaction(cost, "book_draw", () -> {
            draw(amount);
        });
    }

    /**
     * Draws without charging anything, for draws already paid for elsewhere.
     */
    public static void executePurchasedDraw(int amount) {
        draw(amount);
    }

    /**
     * Only charges the cost under the given source; no draw happens here.
     */
    public static void performDrawTransaction(Cost<ICurrency> cost, String source) {
        API.get(SaveData.class).performTransaction(cost, source);
    }

    /**
     * Negative amounts are treated as zero, and zero returns before any screen is shown.
     */
    private static void draw(int amount) {
        amount = Math.max(0, amount);
        if (amount <= 0) {
            return;
        }

        BookDropScreen dropScreen = CustomScreenManager.show(BookDropScreen.class);

        BooksManager manager = get();
        BooksSaveData saveData = getSaveData();

        // Slot counts are compared before and after, because drawing raises the draw count. If 2
        // slots were open before and 4 after, events fire for slot indices 2 and 3.
        int oldSlots = manager.loadoutManager.getUnlockedSlotsAmount();

        Array<BookItemData> spawnedItems;
        if (amount > BATCH_DRAW_THRESHOLD) {
            spawnedItems = manager.performBatchDraw(amount, saveData);
        } else {
            spawnedItems = manager.performRegularDraw(amount, saveData);
        }

        int newSlots = manager.loadoutManager.getUnlockedSlotsAmount();

        for (int i = oldSlots; i < newSlots; i++) {
            BookSlotUnlockEvent.fire(i);
        }

        // An empty result skips the save, the remote update and all draw events.
        if (spawnedItems.isEmpty()) {
            return;
        }

        API.get(SaveData.class).save();

        RemoteSaveDataManager.updateUserBooks();

        BookDrawFinishedEvent.fire(amount);

        // The same threshold that chose the draw path picks grouped or per-item display.
        if (amount > BATCH_DRAW_THRESHOLD) {
            dropScreen.setGroupedData(spawnedItems, manager.batchDropCounts);
        } else {
            dropScreen.setData(spawnedItems);
        }

        API.get(EventModule.class).quickFire(BooksAddedEvent.class);
    }

    /**
     * The draw machine asks the level supplier per drop, and the callback advances the saved draw
     * count and refreshes the tracker after each non-null drop. Later drops can therefore roll at
     * a level reached earlier in the same draw.
     */
    private Array<BookItemData> performRegularDraw(int amount, BooksSaveData saveData) {
        chestLevelTracker.refresh();
        // A one-element array lets the lambda update the running total, since captured locals must
        // be effectively final.
        final int[] totalDrawnHolder = new int[]{saveData.getDrawAmount()};

        Array<BookItemData> spawnedItems = drawMachine.drawProgressive(
                amount,
                chestLevelTracker::getLevel,
                drop -> {
                    if (drop == null) {
                        return;
                    }
                    int newTotal = totalDrawnHolder[0] + 1;
                    totalDrawnHolder[0] = newTotal;
                    saveData.setDrawAmount(newTotal);
                    chestLevelTracker.refresh();
                }
        );

        if (spawnedItems.isEmpty()) {
            return spawnedItems;
        }

        // Items enter the inventory only after all drops are rolled, each firing its own
        // BookAddedEvent.
        for (BookItemData spawnedItem : spawnedItems) {
            addItem(spawnedItem);
        }

        return spawnedItems;
    }

    /**
     * Splits the request into segments that never cross a chest-level threshold, so each segment
     * draws at one fixed level. Results pile up in the shared count map and order array.
     */
    private Array<BookItemData> performBatchDraw(int amount, BooksSaveData saveData) {
        batchDropCounts.clear();
        batchDropOrder.clear();
        chestLevelTracker.refresh();
        int totalDrawn = saveData.getDrawAmount();
        int remaining = amount;

        while (remaining > 0) {
            chestLevelTracker.refresh();
            int drawLevel = chestLevelTracker.getLevel();
            int attemptBudget = resolveBatchSegmentAttempts(remaining, totalDrawn, drawLevel);
            int drawnAttempts = drawMachine.drawBatchForLevel(attemptBudget, drawLevel, batchDropCounts, batchDropOrder);
            if (drawnAttempts > 0) {
                totalDrawn += drawnAttempts;
                saveData.setDrawAmount(totalDrawn);
                chestLevelTracker.refresh();
            }
            // Decreases by the budget rather than the attempts actually drawn, so the loop always
            // ends even when the machine draws fewer.
            remaining -= attemptBudget;
        }

        if (batchDropCounts.size == 0) {
            return batchDropOrder;
        }

        // Inventory is updated once per distinct item instead of once per copy.
        applyBatchDrops(batchDropCounts);
        return batchDropOrder;
    }

    /**
     * levels[drawLevel] is the draw total that ends the current level, so the budget is capped at
     * the draws left to reach it. With 1000 requested, 900 drawn and a threshold of 1000, this
     * segment gets 100. Missing config, an out-of-range level, the last level or a passed
     * threshold leave the request uncapped; the result is never below 1.
     */
    private int resolveBatchSegmentAttempts(int requestedAttempts, int totalDrawn, int drawLevel) {
        int attemptBudget = Math.max(1, requestedAttempts);
        int[] levels = getConfig().getChestLevels();
        if (levels == null || levels.length == 0) {
            return attemptBudget;
        }
        if (drawLevel < 0 || drawLevel >= levels.length - 1) {
            return attemptBudget;
        }

        int levelUpTarget = levels[drawLevel];
        int remainingToThreshold = Math.max(0, levelUpTarget - totalDrawn);
        if (remainingToThreshold <= 0) {
            return attemptBudget;
        }

        return Math.min(attemptBudget, remainingToThreshold);
    }

    /**
     * Adds each item's total at once and fires one BookAddedEvent carrying that total. Null items
     * and counts of zero or less are skipped.
     */
    private static void applyBatchDrops(ObjectIntMap<BookItemData> batchDrops) {
        BooksSaveData saveData = getSaveData();
        for (ObjectIntMap.Entry<BookItemData> entry : batchDrops.entries()) {
            BookItemData itemData = entry.key;
            int amount = entry.value;
            if (itemData == null || amount <= 0) {
                continue;
            }

            Book itemSaveData = saveData.getOrCreateItemSaveData(itemData.getName());
            itemSaveData.setQuantity(itemSaveData.getQuantity() + amount);
            BookAddedEvent.fire(itemSaveData, amount);
        }
    }

    /**
     * Pure calculation from a given draw total; it does not touch the tracker's current level.
     */
    public static int calculateChestLevel(int total) {
        return ChestLevelTracker.calculateLevel(total, getConfig().getChestLevels());
    }

    public static int getChestLevel(int totalDraws) {
        return calculateChestLevel(totalDraws);
    }

    /**
     * Reads the tracker's cached level, which is current only as of its last refresh.
     */
    public static int getChestLevel() {
        return get().chestLevelTracker.getLevel();
    }

    public static int getMaxChestLevel() {
        return get().dropRateInfoProvider.getMaxLevel();
    }

    /**
     * Sets the draw count to the amount that level requires, saves, then returns the level the
     * tracker computes after refreshing.
     */
    public static int setChestLevel(int chestLevel) {
        int progressTarget = ChestLevelTracker.progressForLevel(chestLevel, getConfig().getChestLevels());
        getSaveData().setDrawAmount(progressTarget);
        API.get(SaveData.class).save();
        return get().chestLevelTracker.refresh();
    }

    /**
     * Tracker level is compared with the drop-rate provider's maximum, not with the length of the
     * chest level config.
     */
    public static boolean isChestMaxed() {
        return getChestLevel() >= getMaxChestLevel();
    }

    public static int getTotalDrawsAmount() {
        return getSaveData().getDrawAmount();
    }

    public static DropRateInfoProvider getDropRateInfoProvider() {
        return get().dropRateInfoProvider;
    }

    // Other

    public static boolean isEquipped(String id, BooksSaveData saveData) {
        ItemLoadoutSaveData<String> loadout = saveData.getCurrentLoadout();
        if (loadout == null){
            return false;
        }

        for (String equipped: loadout.getSlots()){
            if(id.equals(equipped)){
                return true;
            }
        }

        return false;
    }

    /**
     * No config or a slot index outside the array means zero draws required.
     */
    public static int getDrawsRequiredToUnlockSlot(int slot) {
        int[] unlocks = getConfig().getSlotUnlocks();
        if (unlocks == null || slot < 0 || slot >= unlocks.length) {
            return 0;
        }
        return unlocks[slot];
    }

    // Ad Draws

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Only rewards whose placement equals the SKU of the rewarded-draw cost trigger an ad
        // draw.
        String placement = getConfig().getRwDrawCost().getSku();
        if(event.getPlacement().equals(placement)) {
            onAdDraw();
        }
    }

    /**
     * The amount is read before the level goes up, so this reward uses the old level; the save
     * then keeps the new progress.
     */
    public void onAdDraw() {
        draw(getAdDrawAmount());
        incrementAdDrawLevel();
        API.get(SaveData.class).save();
    }

    public static int getAdDrawLevel() {
        return getSaveData().getAdDrawSaveData().getAdDrawLevel();
    }

    public static int getAdDrawAmount() {
        // Base amount plus one per ad-draw level: base 5 at level 2 gives 7.
        return getConfig().getAdDrawBaseAmount() + getAdDrawLevel();
    }

    public static int getAdDrawRequirement(int level) {
        return getConfig().getAdDrawLevelReq(level);
    }

    public static boolean isAdRewardMaxed() {
        return getAdDrawLevel() >= getConfig().getMaxAdDrawLevel();
    }

    /**
     * Each ad adds one progress point. Reaching the current level's requirement resets progress to
     * 0 and raises the level by one, clamped to the configured maximum. With a requirement of 3,
     * the third ad moves level 0 to 1. At the maximum, progress still resets but the level stays
     * put.
     */
    public static void incrementAdDrawLevel() {
        AdDrawSaveData adDrawSaveData = getAdDrawSaveData();
        adDrawSaveData.incrementProgress();
        int level = adDrawSaveData.getAdDrawLevel();
        int levelReq = getConfig().getAdDrawLevelReq(level);
        if (adDrawSaveData.getAdDrawProgress() >= levelReq) {
            adDrawSaveData.setAdDrawProgress(0);
            level += 1;
            level = MathUtils.clamp(level, 0, getConfig().getMaxAdDrawLevel());
            adDrawSaveData.setAdDrawLevel(level);
        }
    }

    // Enhance Aliases

    public void enhanceAll() {
        enhancementManager.enhanceAll();
    }

    public static void enhance(Book book) {
        get().getEnhancementManager().enhanceItem(book);
    }

    public static void enhanceTillEnd(Book book) {
        get().getEnhancementManager().enhanceTillEnd(book);
    }

    public static boolean canEnhance(Book book) {
        return get().getEnhancementManager().canEnhance(book);
    }

    public static boolean canEnhanceAny() {
        return get().getEnhancementManager().canEnhanceAny();
    }

    public static boolean isItemMaxed(Book book) {
        return get().getEnhancementManager().isItemMaxed(book);
    }

    public static int getEnhanceCost(Book book) {
        return get().getEnhancementManager().getEnhanceCost(book);
    }

    public static int getEnhanceCost(int level) {
        return get().getEnhancementManager().getEnhanceCost(level);
    }


    // Max Lvl Convert Aliases

    public static void convert(Book book) {
        get().getMaxLvlConvertor().convert(book);
    }

    public static void convertAll() {
        get().getMaxLvlConvertor().convertAll();
    }

    public static boolean canConvertAny() {
        return get().getMaxLvlConvertor().canConvertAny();
    }

    public static int getConvertCost() {
        return get().getMaxLvlConvertor().getConvertAmount();
    }

    // Event Aliases

    public void addItems(BookItemData itemData, int amount) {
        for (int i = 0; i < amount; i++) {
            addItem(itemData);
        }

        API.get(SaveData.class).save();

        RemoteSaveDataManager.updateUserBooks();

        API.get(EventModule.class).quickFire(BooksAddedEvent.class);
    }

    /**
     * Does not save; callers such as addItems and the regular draw save afterwards.
     */
    public static void addItem(BookItemData itemData) {
        Book book = getSaveData().getOrCreateItemSaveData(itemData.getName());
        book.setQuantity(book.getQuantity() + 1);

        BookAddedEvent.fire(book, 1);
    }

    // Getter Aliases

    public static boolean hasItem(String name) {
        return getSaveData().hasItem(name);
    }

    public static boolean hasItem(BookItemData itemData) {
        return hasItem(itemData.getName());
    }

    public static Book getItem(String name) {
        return getItem(name, getSaveData());
    }

    public static Book getItem(String name, BooksSaveData saveData) {
        return saveData.getItem(name);
    }

    public static BookItemData getItemData(String name) {
        return getConfig().getItemData(name);
    }

    /**
     * True once any book exists in the inventory.
     */
    public static boolean isAnyObtained() {
        return !getSaveData().getInventory().isEmpty();
    }

    // VALUES

    public static float getOwnedProfitBonus(Book book) {
        return getOwnedProfitBonus(book.getRarity(), book.getLevel());
    }

    /**
     * The configured rarity percent times (level + 1), divided by 100, so level 0 already counts
     * as one step. A rate of 2 at level 4 gives 2 × 5 / 100 = 0.1.
     */
    public static float getOwnedProfitBonus(DrawRarity rarity, int level) {
        float perLevel = getConfig().getProfitPerRarity(rarity);
        return perLevel * (level + 1) / 100f;
    }

    public static float getOwnedFertilityBonus(Book book) {
        return getOwnedFertilityBonus(book.getRarity(), book.getLevel());
    }

    /**
     * Same formula as the profit bonus, using the fertility rate for the rarity.
     */
    public static float getOwnedFertilityBonus(DrawRarity rarity, int level) {
        float perLevel = getConfig().getFertilityPerRarity(rarity);
        return perLevel * (level + 1) / 100f;
    }

    /**
     * Sums the bonus over every owned book, equipped or not.
     */
    public static float getOverallOwnedProfitBonus() {
        float bonus = 0;
        for (Book book: getSaveData().getInventory()) {
            bonus += getOwnedProfitBonus(book);
        }
        return bonus;
    }

}
