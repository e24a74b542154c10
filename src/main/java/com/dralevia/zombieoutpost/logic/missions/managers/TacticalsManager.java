/*
 * Runs the tactical item feature: paid, purchased and ad-rewarded chest draws, the owned
 * inventory, chest level progress driven by the saved draw count, the ad draw ladder, and
 * owned-stat bonuses. Loadout, enhancement, conversion, chain-offer, drop-rate and ad-info work is
 * handed to sub-objects built in the constructor, and most public members are static wrappers that
 * find the single registered instance through API.get. A draw shows the drop screen, picks
 * item-by-item or batched drawing by size, raises the saved draw count as drops land so the chest
 * level can rise mid-draw, adds the items, then saves, syncs remotely and fires events. The batch
 * buffers and the pending chest level-up range are instance state shared between a draw and the
 * screen or UI that reads it afterwards. The chest tracker is set up only when CoreDataReadyEvent
 * arrives, and the constructor already reads game config.
 */
package com.dralevia.zombieoutpost.logic.missions.managers;

import com.badlogic.gdx.math.MathUtils;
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
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.TacticalsGameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.data.missions.save.AdDrawSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutCollectionSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.missions.TacticalAddedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalChestLevelUpAnalyticsEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.TacticalsAddedEvent;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.TacticalItem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.chainoffer.TacticalChainOfferSystem;
import com.dralevia.zombieoutpost.logic.missions.managers.convert.TacticalMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.ad.AdDrawInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.ad.TacticalAdDrawInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.machine.TacticalDrawMachine;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.TacticalDropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.missions.managers.enhance.TacticalsEnhancementManager;
import com.dralevia.zombieoutpost.logic.missions.managers.loadout.TacticalsLoadoutManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.drop.TacticalDropScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TacticalsManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(TacticalsManager.class);
    /**
     * Draw requests above this size, so 251 and up, take the grouped batch path; 250 or fewer are
     * drawn and added one drop at a time.
     */
    private static final int BATCH_DRAW_THRESHOLD = 250;

    /**
     * Per-item drop totals for the current batch draw, filled by the draw machine and handed to
     * the drop screen; the next batch draw clears it, so it only holds the latest batch.
     */
    private final ObjectIntMap<TacticalItemData> batchDropCounts = new ObjectIntMap<>();
    /**
     * First-seen order of items in the current batch; performBatchDraw returns this same array, so
     * the batch drops list the screen gets is this reused field.
     */
    private final Array<TacticalItemData> batchDropOrder = new Array<>();

    /**
     * -1 in both fields means no level-up to show; after a draw they hold the chest level before
     * and after when the level rose.
     */
    private int pendingChestLevelUpStartLevel = -1;
    private int pendingChestLevelUpEndLevel = -1;

    private final TacticalDrawMachine drawMachine;
    private final TacticalsLoadoutManager loadoutManager;
    private final TacticalMaxLevelItemConvertor maxLvlConvertor;
    private final TacticalChainOfferSystem chainOfferSystem;
    private final TacticalDropRateInfoProvider dropRateInfoProvider;
    private final TacticalsEnhancementManager enhancementManager;
    private final TacticalAdDrawInfoProvider tacticalAdDrawInfoProvider;
    private final ChestLevelTracker chestLevelTracker;

    public TacticalDrawMachine getDrawMachine() { return drawMachine; }
    public TacticalsLoadoutManager getLoadoutManager() { return loadoutManager; }
    public TacticalMaxLevelItemConvertor getMaxLvlConvertor() { return maxLvlConvertor; }
    public TacticalChainOfferSystem getChainOfferSystem() { return chainOfferSystem; }
    public TacticalsEnhancementManager getEnhancementManager() { return enhancementManager; }

    public TacticalsManager () {
        drawMachine = new TacticalDrawMachine();
        loadoutManager = new TacticalsLoadoutManager();
        maxLvlConvertor = new TacticalMaxLevelItemConvertor();
        // Reads game config during construction, so GameData must already be loaded when this
        // manager is created.
        chainOfferSystem = new TacticalChainOfferSystem(getConfig().getChainOffers());
        dropRateInfoProvider = new TacticalDropRateInfoProvider();
        enhancementManager = new TacticalsEnhancementManager();
        tacticalAdDrawInfoProvider = new TacticalAdDrawInfoProvider();
        chestLevelTracker = new ChestLevelTracker();

        API.get(EventModule.class).registerEventListener(this);
    }

    public static TacticalsManager get () {
        return API.get(TacticalsManager.class);
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        // The tracker gets a supplier that reads the saved draw count live, so every refresh
        // recomputes the level from the current count, plus the analytics event's fire method as
        // its third argument.
        chestLevelTracker.init(() -> getSaveData().getDrawAmount(),
                getConfig().getChestLevels(),
                TacticalChestLevelUpAnalyticsEvent::fire
        );
    }

    public static TacticalsGameData getConfig () { return GameData.get().getTacticalGameData(); }
    /**
     * Resolved through SaveData on every call instead of being cached in a field.
     */
    public static TacticalSaveData getSaveData () { return API.get(SaveData.class).get().getMissionsData().getTacticalSaveData(); }
    public static AdDrawSaveData getAdDrawSaveData () { return getSaveData().getAdDrawSaveData(); }

    public static int getMaxSlotsCount () { return get().loadoutManager.getMaxSlots(); }
    /**
     * A negative configured maximum is reported as 0.
     */
    public static int getMaxLoadoutsCount () { return Math.max(0, getConfig().getMaxLoadouts()); }
    public static ItemLoadoutCollectionSaveData<String> getLoadouts () { return get().loadoutManager.getLoadouts(); }

    public static void setCurrentLoadout (ItemLoadoutSaveData<String> loadout) { get().loadoutManager.setCurrentLoadout(loadout); }
    public static void setLoadoutTitle(int loadoutIndex, String title) { get().loadoutManager.setLoadoutTitle(loadoutIndex, title); }
    public static void quickEquip () { get().loadoutManager.quickEquip(); }
    public static void equip(TacticalItem item) { get().loadoutManager.equip(item); }
    public static void equip(TacticalItem item, int slotIndex) { get().loadoutManager.equip(item, slotIndex); }
    /**
     * Resolves the id through getItem and passes whatever it returns to the loadout manager.
     */
    public static void unequip (String itemId) { unequip(getItem(itemId)); }
    public static void unequip (TacticalItem item) { get().loadoutManager.unequip(item); }
    public static void unequipAll () { get().loadoutManager.unequipAll(); }
    public static boolean isSlotLocked(int slotIndex) { return get().loadoutManager.isSlotLocked(slotIndex); }
    /**
     * The loadout manager signals a full loadout with -1.
     */
    public static boolean hasEmptySlotInCurrentLoadout() { return getEmptySlotIndexInCurrentLoadout() != -1; }
    public static int getEmptySlotIndexInCurrentLoadout() { return get().loadoutManager.getEmptySlotIndexInCurrentLoadout(); }
    public static boolean isEquipped (TacticalItem item) { return get().loadoutManager.isEquipped(item); }

    public static Cost<ICurrency> getBaseDrawCost () { return getConfig().getBaseDrawCost(); }
    public static Cost<ICurrency> getRwDrawCost () { return getConfig().getRwDrawCost(); }
    public static Cost<ICurrency> getSpecialDrawCost () { return getConfig().getSpecialDrawCost(); }
    public static int getBaseDrawAmount () { return getConfig().getBaseDrawAmount(); }
    public static int getSpecialDrawAmount() { return getConfig().getSpecialDrawAmount(); }

    public static void getDrawMultiplierMilestones(IntArray out) {
        if (out == null) out = new IntArray();
        out.clear();

        // Never below 1, so even with no vouchers the list holds at least the single value 1.
        int maxMultiplier = Math.max(1, getMaxAffordableDrawMultiplier());

        // Small maximums list every multiplier; a maximum of 3 gives 1, 2, 3.
        if (maxMultiplier <= 4) {
            for (int multiplier = 1; multiplier <= maxMultiplier; multiplier++) {
                out.add(multiplier);
            }
            return;
        }

        out.add(1);

        // The clamp bounds keep the four values strictly increasing for any maximum of 5 or more;
        // for 10 this is floor(3.33) = 3, clamped to 2..8, giving 3.
        int thirdPoint = MathUtils.clamp(
                MathUtils.floor(maxMultiplier / 3f),
                2,
                maxMultiplier - 2
        );

        // For 10, floor(6.67) = 6, clamped to 4..9, so the milestones are 1, 3, 6, 10; for 5 they
        // are 1, 2, 3, 5.
        int twoThirdsPoint = MathUtils.clamp(
                MathUtils.floor((maxMultiplier * 2f) / 3f),
                thirdPoint + 1,
                maxMultiplier - 1
        );

        out.add(thirdPoint);
        out.add(twoThirdsPoint);
        out.add(maxMultiplier);
    }

    private static int getMaxAffordableDrawMultiplier() {
        // The multiplier counts how many special draws the tactical voucher balance pays for.
        Cost<ICurrency> cost = getSpecialDrawCost();

        long drawCostValue = cost.getCount().toNativeLong();
        long available = CustomCurrencyBank.getAmount(CustomCurrency.TACTICAL_VOUCHER);

        return calculateMaxMultiplier(available, drawCostValue);
    }

    /**
     * Integer division of balance by cost, with non-positive inputs or a zero quotient giving 1;
     * 25 vouchers at cost 10 gives 2, and huge quotients are capped at Integer.MAX_VALUE.
     */
    private static int calculateMaxMultiplier(long available, long drawCostValue) {
        if (available <= 0 || drawCostValue <= 0) {
            return 1;
        }

        long multiplier = available / drawCostValue;

        if (multiplier < 1) {
            return 1;
        }

        if (multiplier > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        return (int) multiplier;
    }

    public static void performDrawTransaction(Cost<ICurrency> cost, int drawAmount) {
        // Hands the cost, the fixed tag "tac_draw" and the draw as a callback to
        // SaveData.performTransaction.
        API.get(SaveData.class).performTransaction(cost, "tac_draw", () -> draw(drawAmount));
    }

    /**
     * Draws without charging anything here, for draws already paid for elsewhere.
     */
    public static void executePurchasedDraw(int drawAmount) {
        draw(drawAmount);
    }

    public static void performDrawTransaction(Cost<ICurrency> cost, String jetTag) {
        // Passes no callback, so this overload starts no draw by itself.
        API.get(SaveData.class).performTransaction(cost, jetTag);
    }

    private static void draw (int draws) {
        // Zero or negative requests return before the drop screen is shown.
        int effectiveDraws = Math.max(0, draws);
        if (effectiveDraws <= 0) {
            return;
        }

        // The screen is opened before drawing and filled with data only at the end.
        TacticalDropScreen screen = CustomScreenManager.show(TacticalDropScreen.class);

        TacticalsManager manager = get();
        // Clears any range from an earlier draw so a draw with no level-up does not report an old
        // one.
        manager.resetPendingChestLevelUpRange();
        // Captures the chest level before the draw count starts rising.
        int oldChestLevel = manager.chestLevelTracker.refresh();
        TacticalSaveData saveData = getSaveData();
        boolean useBatchDraw = effectiveDraws > BATCH_DRAW_THRESHOLD;

        Array<TacticalItemData> drops;
        if (useBatchDraw) {
            drops = manager.performBatchDraw(effectiveDraws, saveData);
        } else {
            drops = manager.performRegularDraw(effectiveDraws, saveData);
        }

        // With no drops nothing is saved, no events fire and the screen gets no data.
        if (drops.isEmpty()) {
            return;
        }

        int newChestLevel = manager.chestLevelTracker.refresh();
        // For example old level 2 and new level 4 stores the range 2 to 4; an unchanged level
        // clears the range.
        manager.setPendingChestLevelUpRange(oldChestLevel, newChestLevel);

        // Saved once, after every drop has been added and the draw count updated.
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserTacticals();

        TacticalDrawFinishedEvent.fire(effectiveDraws);

        // The batch path gives the screen items with totals from the shared map; the regular path
        // gives one entry per drop.
        if (useBatchDraw) {
            screen.setGroupedData(drops, manager.batchDropCounts);
        } else {
            screen.setData(drops);
        }

        API.get(EventModule.class).quickFire(TacticalsAddedEvent.class);
    }

    private Array<TacticalItemData> performRegularDraw(int draws, TacticalSaveData saveData) {
        chestLevelTracker.refresh();
        // A one-element array lets the callback lambda keep bumping the counter, starting from the
        // saved count.
        final int[] drawAmount = new int[]{saveData.getDrawAmount()};
        Array<TacticalItemData> drops = drawMachine.drawProgressive(
                draws,
                chestLevelTracker::getLevel,
                drop -> {
                    // Null drops do not count toward the draw total.
                    if (drop == null) return;
                    int drawn = ++drawAmount[0];
                    // Each drop is written to save data at once and the tracker refreshed, so the
                    // next level query sees the new count.
                    saveData.setDrawAmount(drawn);
                    chestLevelTracker.refresh();
                }
        );

        if (drops.isEmpty()) {
            return drops;
        }

        // Items are added only after drawing ends; addItem fires one TacticalAddedEvent per drop
        // but does not save, since draw saves afterwards.
        for (TacticalItemData drop : drops) {
            addItem(drop);
        }
        return drops;
    }

    private Array<TacticalItemData> performBatchDraw(int draws, TacticalSaveData saveData) {
        // The shared buffers still hold the previous batch, so they are emptied first.
        batchDropCounts.clear();
        batchDropOrder.clear();
        int drawsRemaining = draws;
        chestLevelTracker.refresh();
        int currentDrawAmount = saveData.getDrawAmount();

        while (drawsRemaining > 0) {
            chestLevelTracker.refresh();
            int level = chestLevelTracker.getLevel();
            // Each segment stops at the next chest threshold, so all its draws use one level; with
            // threshold 100, a count of 90 and 300 remaining, the first segment is 10 attempts and
            // the rest use the new level.
            int segmentAttempts = resolveBatchSegmentAttempts(drawsRemaining, currentDrawAmount, level);
            int segmentDraws = drawMachine.drawBatchForLevel(segmentAttempts, level, batchDropCounts, batchDropOrder);
            // Attempts are subtracted even when fewer draws landed, which guarantees the loop
            // ends.
            drawsRemaining -= segmentAttempts;

            // A segment that drew nothing leaves the count and level unchanged.
            if (segmentDraws <= 0) {
                continue;
            }

            // The count grows by the draws that actually landed, not by the attempts.
            currentDrawAmount += segmentDraws;
            saveData.setDrawAmount(currentDrawAmount);
            chestLevelTracker.refresh();
        }

        if (batchDropCounts.size == 0) {
            return batchDropOrder;
        }

        // Items reach the inventory only when the batch produced drops; the returned order array
        // is empty otherwise.
        applyBatchDrops(batchDropCounts);
        return batchDropOrder;
    }

    private int resolveBatchSegmentAttempts(int drawsRemaining, int currentDrawAmount, int currentChestLevel) {
        // At least 1, so every loop pass in performBatchDraw reduces the remaining count.
        int remaining = Math.max(1, drawsRemaining);
        int[] chestLevels = getConfig().getChestLevels();
        // Missing or empty level config, a negative level, or the last level index leaves nothing
        // to split at, so the whole remainder is one segment.
        if (chestLevels == null || chestLevels.length == 0 || currentChestLevel < 0 || currentChestLevel >= chestLevels.length - 1) {
            return remaining;
        }

        // Treats the value at the current level index as the draw count this segment must not
        // pass; a count already at or past it returns the full remainder.
        int requiredDrawsForLevel = Math.max(0, chestLevels[currentChestLevel] - currentDrawAmount);
        if (requiredDrawsForLevel <= 0) {
            return remaining;
        }

        return Math.min(remaining, requiredDrawsForLevel);
    }

    /**
     * Adds each distinct item's total at once and fires one TacticalAddedEvent with that quantity,
     * instead of one per unit; null keys and non-positive totals are skipped.
     */
    private static void applyBatchDrops(ObjectIntMap<TacticalItemData> grouped) {
        TacticalSaveData saveData = getSaveData();
        for (ObjectIntMap.Entry<TacticalItemData> entry : grouped.entries()) {
            TacticalItemData drop = entry.key;
            int quantity = entry.value;
            if (drop == null || quantity <= 0) continue;

            TacticalItem savedItem = saveData.getOrCreateItemSaveData(drop.getId());
            savedItem.setQuantity(savedItem.getQuantity() + quantity);
            TacticalAddedEvent.fire(savedItem, quantity);
        }
    }

    /**
     * Checks if a guaranteed rarity item should be drawn by checking if the total number of draws is a multiple of the configured guaranteed rarity draw count.
     * Skip the check if the number of draws is 0, meaning that this is the first ever draw.
     * @return true if the next draw should be guaranteed rarity, false otherwise
     */
    public static boolean shouldDrawGuaranteed() {
        int draws = getDraws();
        if (draws == 0) return false;

        int guaranteedCount = getConfig().getGuaranteedRarityDrawCount();
        // With a count of 10 and 9 draws done, (9 + 1) % 10 == 0, so the tenth draw is guaranteed.
        return (draws + 1) % guaranteedCount == 0;
    }

    public static int getDraws () { return getSaveData().getDrawAmount(); }

    public static DropRateInfoProvider getDropRateInfoProvider () { return get().dropRateInfoProvider; }

    public static int getChestLevel () {
        return get().chestLevelTracker.getLevel();
    }

    /**
     * Converts the level to a draw count through the tracker's level table, overwrites the saved
     * draw count, saves, and returns the refreshed level; the pending level-up range is left as
     * is.
     */
    public static int setChestLevel(int level) {
        int draws = ChestLevelTracker.progressForLevel(level, getConfig().getChestLevels());
        getSaveData().setDrawAmount(draws);
        API.get(SaveData.class).save();
        return get().chestLevelTracker.refresh();
    }

    public static int getMaxChestLevel () {
        return get().dropRateInfoProvider.getMaxLevel();
    }

    public static int getGuaranteedRarityDrawCount () {
        return getConfig().getGuaranteedRarityDrawCount();
    }

    public static boolean isChestMaxed () {
        // The maximum comes from the drop-rate provider, not from the chest level array.
        return getChestLevel() >= getMaxChestLevel();
    }

    public static boolean hasPendingChestLevelUpRange () {
        TacticalsManager manager = get();
        // A range counts only when the end level is strictly above a non-negative start.
        return manager.pendingChestLevelUpStartLevel >= 0 && manager.pendingChestLevelUpEndLevel > manager.pendingChestLevelUpStartLevel;
    }

    public static int getPendingChestLevelUpStartLevel () {
        return get().pendingChestLevelUpStartLevel;
    }

    public static int getPendingChestLevelUpEndLevel () {
        return get().pendingChestLevelUpEndLevel;
    }

    public static void clearPendingChestLevelUpRange () {
        get().resetPendingChestLevelUpRange();
    }

    private void setPendingChestLevelUpRange (int startLevel, int endLevel) {
        // An unchanged or lower end level clears the range instead of storing it.
        if (endLevel <= startLevel) {
            resetPendingChestLevelUpRange();
            return;
        }

        pendingChestLevelUpStartLevel = startLevel;
        pendingChestLevelUpEndLevel = endLevel;
    }

    private void resetPendingChestLevelUpRange () {
        pendingChestLevelUpStartLevel = -1;
        pendingChestLevelUpEndLevel = -1;
    }

    @EventHandler
    public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
        // Only a reward whose placement equals the SKU of the rewarded draw cost triggers a draw;
        // other ad rewards are ignored here.
        String rwType = getConfig().getRwDrawCost().getSku();
        if (event.getPlacement().equals(rwType)) {
            onAdDraw();
        }
    }

    public void onAdDraw () {
        // The amount is read before the ad level is advanced, so this reward uses the pre-level-up
        // amount.
        int amount = getAdDrawAmount();
        draw(amount);
        incrementAdDrawLevel();
        // draw already saved, but the ad progress changed after it, so this second save keeps that
        // progress.
        API.get(SaveData.class).save();
    }

    public static AdDrawInfoProvider getAdDrawInfoProvider () {
        return get().tacticalAdDrawInfoProvider;
    }

    public static int getAdDrawLevel () {
        return getAdDrawInfoProvider().getAdDrawLevel();
    }

    public static int getAdDrawAmount () {
        return getAdDrawInfoProvider().getAdDrawAmount();
    }

    public static int getAdDrawProgress () {
        return getAdDrawInfoProvider().getAdDrawProgress();
    }

    public static int getAdDrawRequirement () {
        return getAdDrawInfoProvider().getAdDrawRequirement();
    }

    public static int getAdDrawRequirement (int level) {
        return getAdDrawInfoProvider().getAdDrawRequirement(level);
    }

    public static boolean isAdRewardMaxed () {
        return getAdDrawInfoProvider().isAdRewardMaxed();
    }

    public static void incrementAdDrawLevel () {
        AdDrawSaveData adDrawSaveData = getSaveData().getAdDrawSaveData();
        // Progress rises by one per rewarded draw; with a requirement of 3, the third ad resets
        // progress to 0 and moves to the next level.
        adDrawSaveData.incrementProgress();

        int currentLevel = adDrawSaveData.getAdDrawLevel();
        int maxProgress = getConfig().getAdDrawLevelReq(currentLevel);

        if (adDrawSaveData.getAdDrawProgress() >= maxProgress) {
            adDrawSaveData.setAdDrawProgress(0);
            // The level is clamped to the configured maximum, so at the top level progress still
            // resets but the level stays put.
            adDrawSaveData.setAdDrawLevel(MathUtils.clamp(adDrawSaveData.getAdDrawLevel() + 1, 0, getConfig().getMaxAdDrawLevel()));
        }
    }

    /**
     * Adds the specified amount of the item to the player's inventory one by one,
     * then saves and notifies listeners.
     */
    public void addItems (TacticalItemData itemData, int amount) {
        // A zero or negative amount adds nothing, yet the save, remote sync and event below still
        // run.
        for (int i = 0; i < amount; i++) {
            addItem(itemData);
        }

        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserTacticals();
        API.get(EventModule.class).quickFire(TacticalsAddedEvent.class);
    }

    /**
     * Adds one copy, creating the save entry on the first copy, and fires its event; saving and
     * remote sync are left to the caller.
     */
    public static void addItem (TacticalItemData itemData) {
        String id = itemData.getId();
        TacticalSaveData saveData = getSaveData();
        TacticalItem item = saveData.getOrCreateItemSaveData(id);
        item.setQuantity(item.getQuantity() + 1);
        TacticalAddedEvent.fire(item, 1);
    }

    public static boolean hasItem (String id) { return getSaveData().hasItem(id); }
    public static boolean hasItem (TacticalItemData itemData) { return hasItem(itemData.getId()); }
    public static TacticalItem getItem (String id) { return getItem(id, getSaveData()); }
    public static TacticalItem getItem (String id, TacticalSaveData saveData) { return saveData.getItem(id); }
    /**
     * Any entry in the inventory counts as having obtained a tactical.
     */
    public static boolean isFirstTacticalObtained () { return !getSaveData().getInventory().isEmpty(); }
    public static TacticalItemData getItemData (String id) { return getConfig().getTacticalItemData(id); }
    /**
     * Reads the boosts from config item data for the id, regardless of whether the item is owned
     * or equipped.
     */
    public static Array<IMissionBooster> getEquippedEffects (String id) { return GameData.get().getTacticalGameData().getTacticalItemData(id).getGlobalBoosts(); }

    public void enhanceAll () { enhancementManager.enhanceAll(); }
    public static void enhance (TacticalItem item) { get().enhancementManager.enhanceItem(item); }
    public static void enhanceTillEnd (TacticalItem item) { get().enhancementManager.enhanceTillEnd(item); }
    public static boolean canEnhance (TacticalItem item) { return get().enhancementManager.canEnhance(item); }
    public static boolean canEnhanceAny () { return get().enhancementManager.canEnhanceAny(); }
    public static boolean isItemMaxed(TacticalItem item) { return get().enhancementManager.isItemMaxed(item); }
    public static int getEnhanceCost (TacticalItem item) { return get().enhancementManager.getEnhanceCost(item); }
    public static int getEnhanceCost (int currentLvl) { return get().enhancementManager.getEnhanceCost(currentLvl); }
    public static int getMaxLevel () { return getConfig().getMaxLevel(); }

    public static boolean isEquipped (String id) { return isEquipped(id, getSaveData()); }
    /**
     * Scans the current loadout's slot ids directly, treating null slots as empty, unlike the item
     * overload that asks the loadout manager.
     */
    private static boolean isEquipped (String id, TacticalSaveData saveData) {
        for (String otherId : saveData.getCurrentLoadout().getSlots()) {
            if (otherId != null && otherId.equals(id))  {
                return true;
            }
        }
        return false;
    }

    public static void convert (TacticalItem item) { get().maxLvlConvertor.convert(item); }
    public static void convertAll () { get().maxLvlConvertor.convertAll(); }
    public static boolean canConvertAny () { return get().maxLvlConvertor.canConvertAny(); }
    public static int getConvertCost () { return get().maxLvlConvertor.getConvertAmount(); }

    public static float getOwnedBonus (TacticalItem item) {
        return getOwnedBonus(item, item.getLevel());
    }

    public static float getOwnedBonus (TacticalItem item, int level) {
        return getOwnedBonus(item.getRarity(), level);
    }

    public static float getOwnedBonus (TacticalItemData tacticalItemData, int level) {
        return getOwnedBonus(tacticalItemData.getRarity(), level);
    }

    /**
     * Scales the rarity's base bonus by one plus the level; a base of 0.5 at level 2 gives 1.5,
     * and level 0 gives the base alone.
     */
    public static float getOwnedBonus (DrawRarity rarity, int level) {
        return GameData.get().getTacticalGameData().getMainStatBonus(rarity) * (1 + level);
    }

    public static float getEnhancedOwnedBonus (TacticalItem item) {
        // Preview of the bonus after one more enhancement, using the next level.
        return getOwnedBonus(item, item.getLevel() + 1);
    }

    public static float getOverallOwnedBonus () {
        float sum = 0f;
        // Sums over every owned item, equipped or not.
        for (TacticalItem item : getSaveData().getInventory()) {
            sum += getOwnedBonus(item);
        }
        return sum;
    }

    public static int getDrawsRequiredToUnlockSlot(int slotIndex) {
        int[] unlocks = getConfig().getSlotUnlocks();
        // Missing config or a slot index outside the unlock array reports 0 required draws.
        if (unlocks == null || slotIndex < 0 || slotIndex >= unlocks.length) return 0;
        return unlocks[slotIndex];
    }

    /**
     * True only when every id is in the given save data's current loadout; an empty id list gives
     * true.
     */
    public static boolean isSynergyActive(Iterable<String> itemIds, TacticalSaveData data) {
        for (String id : itemIds) {
            if (!isEquipped(id, data)) return false;
        }
        return true;
    }
}
