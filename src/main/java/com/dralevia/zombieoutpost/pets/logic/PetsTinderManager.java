/*
 * Runs a pet-draw swipe session, from drawing pets to granting the picked ones. tinder() draws
 * pets and groups them into clusters. It scores the clusters, builds real bundles and decoys, and
 * assembles a deck. The deck is then either auto-completed or saved into PetTinderSaveData and
 * shown on PetsTinderPage. Each swipe decision is written back to that save through
 * recordTinderDecision, so resumeTinderIfActive can rebuild the deck after a restart.
 * tinderComplete turns the picked bundles into pet grants, events and progress, then drops the
 * session save. Pooled Bundle objects and reused temporary arrays are shared across these calls,
 * so each caller frees or clears them right after use.
 */
package com.dralevia.zombieoutpost.pets.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.events.PetDrawCompleteEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetDrawFinishedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetTinderBundlePickedEvent;
import com.dralevia.zombieoutpost.events.missions.pets.PetTinderFlawlessEvent;
import com.dralevia.zombieoutpost.logic.leaderboard.RemoteSaveDataManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.machine.PetsDrawMachine;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.PetTinderSaveData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.tinder.BundleBuilderService;
import com.dralevia.zombieoutpost.pets.logic.tinder.BundleDegradeService;
import com.dralevia.zombieoutpost.pets.logic.tinder.DeckAssemblerService;
import com.dralevia.zombieoutpost.pets.logic.tinder.DecoyBundleService;
import com.dralevia.zombieoutpost.pets.logic.tinder.PetClusterService;
import com.dralevia.zombieoutpost.pets.logic.tinder.PetDrawService;
import com.dralevia.zombieoutpost.pets.logic.tinder.PetInventoryView;
import com.dralevia.zombieoutpost.pets.logic.tinder.PetValueService;
import com.dralevia.zombieoutpost.pets.ui.screens.tinder.PetsTinderPage;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetDrawDialog;
import com.dralevia.zombieoutpost.ui.screens.drop.PetsDropScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetsTinderManager {

    /**
     * Ceiling of calculateSuccessRate. The smooth curve reaches it at t = 1, which needs curved =
     * 1: the picked value equals the maximum and no pick is violated. Reaching it fires
     * PetTinderFlawlessEvent.
     */
    public static final float MAX_SUCCESS_RATE = 1.15f;
    private static final Logger log = LoggerFactory.getLogger(PetsTinderManager.class);
    private static final boolean CLUSTER_LOG_ENABLED = false;

    private final PetsManager petsManager;

    private final PetDrawService drawService = new PetDrawService(
            new PetsDrawMachine(), PetsManager.getConfig());

    private final PetClusterService clusterService = new PetClusterService();

    /**
     * Adapter that routes every inventory query of the value service to the static PetsManager
     * lookups, so scoring sees the player's current pets.
     */
    private final PetValueService valueService = new PetValueService(new PetInventoryView() {
        @Override
        public boolean has(String petId) {
            return PetsManager.hasItem(petId);
        }

        @Override
        public Pet get(String petId) {
            return PetsManager.getItem(petId);
        }

        @Override
        public int getOwnedAmount(String petId) {
            return PetsManager.getOwnedAmount(petId);
        }

        @Override
        public int getOwnedAmountFromLevel(int level) {
            return PetsManager.getOwnedAmountFromLevel(level);
        }

        @Override
        public int getLevelFromOwnedAmount(int amount) {
            return PetsManager.getLevelFromOwnedAmount(amount);
        }

        @Override
        public float getOwnedStatBonus(DrawRarity rarity, int amount) {
            return PetsManager.getOwnedStatBonus(rarity, amount);
        }
    });
    private final BundleBuilderService bundleBuilder = new BundleBuilderService(valueService);
    private final BundleDegradeService degradeService = new BundleDegradeService(valueService);
    private final DecoyBundleService decoyBuilder = new DecoyBundleService(degradeService);
    private final DeckAssemblerService deckAssembler = new DeckAssemblerService();

    /**
     * Set by tinder() and read later by tinderComplete to work out the draw multiplier.
     */
    private int currentDrawAmount;
    /**
     * True when the draw dialog was open as a session started; restoreDrawDialogIfNeeded reopens
     * it once and resets the flag.
     */
    private boolean reopenDrawDialogAfterTinder;
    /**
     * One-shot flag set together with reopenDrawDialogAfterTinder; it is cleared by
     * consumeDrawDialogClosedForTinderStart or by restoreDrawDialogIfNeeded.
     */
    private boolean pendingDrawDialogClosedForTinderStart;

    /**
     * Working lists reused by every call instead of allocating new ones; clear() and
     * restoreBundlesFromSave empty them at the start or end of each use.
     */
    private final Array<Cluster> tmpClusters = new Array<>();
    private final Array<Bundle> tmpRealBundles = new Array<>();
    private final Array<Bundle> tmpDecoys = new Array<>();
    private final Array<Bundle> tmpBundles = new Array<>();
    private final Array<Bundle> tmpSavedBundles = new Array<>();
    private final Array<Bundle> tmpPickedBundles = new Array<>();
    private final ObjectIntMap<PetItemData> tmpDrawnPetCounts = new ObjectIntMap<>();

    public PetsTinderManager(PetsManager petsManager) {
        this.petsManager = petsManager;
    }

    public PetDrawService getDrawService() {
        return drawService;
    }

    /**
     * Fills out with up to four multiplier stops. With a max of 5 or less it lists every value,
     * for example 1,2,3. Above that it lists 1, about a third, about two thirds, and the max. For
     * 9: m1 = floor(3) = 3, m2 = floor(6) = 6, giving 1,3,6,9. For 6: m1 = 2, m2 = 4, giving
     * 1,2,4,6. The clamps keep the four values strictly increasing.
     */
    public void getDrawMultiplierMilestones(IntArray out) {
        if (out == null) {
            out = new IntArray();
        }
        out.clear();

        int maxSkips = getMaxSelectableDrawMultiplier();
        maxSkips = Math.max(1, maxSkips);

        if (maxSkips <= 5) {
            for (int i = 1; i <= maxSkips; i++) {
                out.add(i);
            }
            return;
        }

        out.add(1);

        int m1 = MathUtils.clamp(MathUtils.floor(maxSkips / 3f), 2, maxSkips - 2);
        out.add(m1);

        int m2 = MathUtils.clamp(MathUtils.floor(maxSkips * 2f / 3f), m1 + 1, maxSkips - 1);
        out.add(m2);

        out.add(maxSkips);
    }
    
    /**
     * Whole draws affordable from pet vouchers alone. For example, 25 vouchers at 10 per draw give
     * 2. It returns 1 when there is no base cost or nothing is affordable.
     */
    public int getMaxTicketDrawMultiplier() {
        Cost<ICurrency> baseCost = PetsManager.getBaseDrawCost();
        if (baseCost == null) {
            return 1;
        }
        
        long costPerDraw = baseCost.getCount().toNativeLong();
        long availableTickets = CustomCurrencyBank.getAmount(CustomCurrency.PET_VOUCHER);
        
        return calculateMaxMultiplier(availableTickets, costPerDraw);
    }

    /**
     * Raises the voucher-only limit by counting hard currency converted into vouchers, capped by
     * the configured top-up maximum. For example: voucher max 2, cap 10, rate 5, cost 10, 25
     * vouchers and 400 HC. That gives 80 vouchers from HC, 105 in total, 10 allowed, and a result
     * of max(2, min(10, 10)) = 10. The result is never below the voucher-only limit.
     */
    private int getMaxSelectableDrawMultiplier() {
        int ticketMaxMultiplier = getMaxTicketDrawMultiplier();
        int hcMaxMultiplier = GameData.get().getMiscConfigs().getPetDrawTopUpMaxMultiplier();
        if (hcMaxMultiplier <= ticketMaxMultiplier) {
            return ticketMaxMultiplier;
        }

        int drawTicketToHcRate = GameData.get().getMiscConfigs().getDrawTicketToHcRate();
        if (drawTicketToHcRate <= 0) {
            return ticketMaxMultiplier;
        }

        Cost<ICurrency> baseCost = PetsManager.getBaseDrawCost();
        if (baseCost == null) {
            return ticketMaxMultiplier;
        }

        long costPerDraw = baseCost.getCount().toNativeLong();
        long availableTicketsFromTickets = CustomCurrencyBank.getAmount(CustomCurrency.PET_VOUCHER);
        // Negative HC balances count as zero, and integer division drops any remainder that cannot
        // buy a full voucher.
        long availableTicketsFromHc = (long) Math.max(0, API.get(SaveData.class).get().getHc()) / drawTicketToHcRate;
        long availableTickets = Math.max(0, availableTicketsFromTickets) + availableTicketsFromHc;

        int allowedByCurrency = calculateMaxMultiplier(availableTickets, costPerDraw);
        return Math.max(ticketMaxMultiplier, Math.min(hcMaxMultiplier, allowedByCurrency));
    }

    /**
     * Floors available / cost, with at least 1 and at most Integer.MAX_VALUE, so the result fits
     * in an int even for very large balances.
     */
    private int calculateMaxMultiplier(long availableAmount, long costPerDraw) {
        if (availableAmount <= 0 || costPerDraw <= 0) {
            return 1;
        }
        
        long maxMultiplier = availableAmount / costPerDraw;
        
        if (maxMultiplier < 1) return 1;
        if (maxMultiplier > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        
        return (int) maxMultiplier;
    }

    /**
     * Order matters here: clusters must be scored before bundles are built, and decoys are derived
     * from the validated real bundles. Example of the cluster limit: 4 real bundles with 3 items
     * each allow at most 12 clusters.
     */
    public void tinder(int drawAmount) {
        currentDrawAmount = drawAmount;
        Array<PetItemData> drawn = drawService.drawWithRarityCap(drawAmount, PetsManager.getConfig().getCapPerRarity());
        int realBundleAmount = PetsManager.getConfig().getRealBundleAmount();
        int maxPerBundle = Math.max(1, PetsManager.getConfig().getMaxItemsPerBundle());
        int maxClusterCount = Math.max(1, realBundleAmount * maxPerBundle);
        clusterService.buildClusters(drawn, tmpClusters, maxClusterCount);
        logClusters(tmpClusters, "Clusters after build");

        valueService.scoreClusters(tmpClusters);
        logClusters(tmpClusters, "Clusters after scoring");

        bundleBuilder.buildRealBundles(tmpClusters, PetsManager.getConfig(), tmpRealBundles);
        logBundles(tmpRealBundles, "Real bundles");
        bundleBuilder.validateBundles(tmpRealBundles);
        logBundles(tmpRealBundles, "Validated real bundles");

        decoyBuilder.buildDecoys(tmpRealBundles, PetsManager.getConfig(), tmpDecoys);
        logBundles(tmpDecoys, "Decoy bundles");

        deckAssembler.buildDeck(tmpRealBundles, tmpDecoys, tmpBundles);
        logBundles(tmpBundles, "Final deck bundles");

        // Auto-draw skips the swipe page and the session save, and completes the deck at once.
        if (PetsManager.isAutoDrawEnabled()) {
            autoCompleteTinder(tmpBundles);
            clear();
            return;
        }

        // The session is saved before the page opens, so an interrupted session can be resumed
        // from this save.
        PetTinderSaveData tinderSaveData = persistTinderSession(tmpBundles);

        reopenDrawDialogAfterTinder = DialogManager.isOpen(PetDrawDialog.class);
        pendingDrawDialogClosedForTinderStart = reopenDrawDialogAfterTinder;
        DialogManager.closeAll();

        PageManager.get(PetsTinderPage.class).setData(tmpBundles, tinderSaveData);
        PageManager.show(PetsTinderPage.class);
        // The deck bundles go back to the pool once setData returns, so the page can only rely on
        // these Bundle instances during that call.
        clear();
    }

    /**
     * Frees only the deck's bundles into the pool; the other working lists are emptied without
     * freeing their entries.
     */
    private void clear() {
        freeBundles(tmpBundles);
        tmpBundles.clear();
        tmpRealBundles.clear();
        tmpDecoys.clear();
        tmpClusters.clear();
    }

    /**
     * Moves deckIndex into the picked or discarded list and out of the other, so a rewound card
     * that changes side is counted once. Removing it from the target list before adding prevents
     * duplicates and puts the latest decision last. For example, index 3 first discarded and then
     * picked ends up only in picked. The save is written after every decision.
     */
    public void recordTinderDecision(int deckIndex, boolean picked, int picksLeft, int rewindsLeft) {
        PetTinderSaveData saveData = PetsManager.getSaveData().getPetTinderSaveData();
        if (saveData == null) {
            log.warn("Missing tinder save data while recording decision");
            return;
        }
        if (deckIndex < 0 || deckIndex >= saveData.getBundles().size) {
            log.warn("Received out of bounds tinder decision index={}", deckIndex);
            return;
        }

        IntArray targetList = picked ? saveData.getPickedIndices() : saveData.getDiscardedIndices();
        IntArray otherList = picked ? saveData.getDiscardedIndices() : saveData.getPickedIndices();
        otherList.removeValue(deckIndex);
        targetList.removeValue(deckIndex);
        targetList.add(deckIndex);
        saveData.setPicksLeft(picksLeft);
        saveData.setRewindsLeft(rewindsLeft);
        API.get(SaveData.class).save();
    }

    /**
     * Rebuilds the deck from the stored session and reopens the swipe page. An empty rebuild,
     * either from a deck with no bundles or from an unknown pet id, drops the session and saves
     * instead.
     */
    public void resumeTinderIfActive() {
        PetTinderSaveData saveData = PetsManager.getSaveData().getPetTinderSaveData();
        if (saveData == null) {
            return;
        }

        Array<Bundle> deckBundles = restoreBundlesFromSave(saveData);
        if (deckBundles.isEmpty()) {
            clearTinderState();
            API.get(SaveData.class).save();
            return;
        }

        reopenDrawDialogAfterTinder = DialogManager.isOpen(PetDrawDialog.class);
        pendingDrawDialogClosedForTinderStart = reopenDrawDialogAfterTinder;
        DialogManager.closeAll();
        PageManager.get(PetsTinderPage.class).setData(deckBundles, saveData);
        PageManager.show(PetsTinderPage.class);

        // As in tinder(), the rebuilt bundles are pooled again right after the page receives them.
        freeBundles(deckBundles);
        deckBundles.clear();
    }

    /**
     * Sums copies per pet across all picked bundles, skipping clusters with no pet or a count of
     * zero or less. For example, Cat x2 in one bundle and Cat x1 in another give Cat 3 and a total
     * of 3. Nothing happens when nothing was picked.
     */
    public void tinderComplete(Array<Bundle> pickedBundles, Array<Bundle> offeredBundles) {
        if (pickedBundles == null || pickedBundles.isEmpty()) {
            return;
        }

        tmpDrawnPetCounts.clear();
        int totalDrawnPetCopies = 0;
        for (Bundle bundle : pickedBundles) {
            for (Cluster cluster : bundle.getClusters()) {
                PetItemData itemData = cluster.getPetItemData();
                if (itemData == null) {
                    continue;
                }

                int clusterCount = cluster.getCount();
                if (clusterCount <= 0) {
                    continue;
                }

                int current = tmpDrawnPetCounts.get(itemData, 0);
                tmpDrawnPetCounts.put(itemData, current + clusterCount);
                totalDrawnPetCopies += clusterCount;
            }
        }

        float successRate = PetsManager.calculateSuccessRate(pickedBundles, offeredBundles);
        // Integer division: 30 drawn at a base of 10 gives 3, and 25 would give 2.
        int drawMultiplier = currentDrawAmount / PetsManager.getBaseDrawAmount();
        PetDrawCompleteEvent.fire(successRate, currentDrawAmount, drawMultiplier);

        for (Bundle pickedBundle : pickedBundles) {
            // Event payload is 1 to 3; an empty bundle still reports 1, and bundles with more
            // clusters report 3.
            int itemCount = MathUtils.clamp(pickedBundle.getClusters().size, 1, 3);
            PetTinderBundlePickedEvent.fire(itemCount);
        }

        if (successRate >= MAX_SUCCESS_RATE) {
            PetTinderFlawlessEvent.fire();
        }

        petsManager.grantDrawnPets(tmpDrawnPetCounts);
        PetsManager.addDrawProgress(totalDrawnPetCopies);
        // The session save is dropped before saving, so the stored game no longer holds a deck
        // whose pets were already granted and it is not resumed on the next start.
        clearTinderState();
        API.get(SaveData.class).save();
        RemoteSaveDataManager.updateUserPets();
        PetDrawFinishedEvent.fire(totalDrawnPetCopies);
    }

    /**
     * Best value reachable by picking at most the allowed number of bundles from the offer; it is
     * the denominator of the success ratio.
     */
    public float calculateMaxValueFromBundles(Array<Bundle> offeredBundles) {
        return valueService.calculateMaxValueFromBundles(offeredBundles, PetsManager.getMaxPicks());
    }

    /**
     * Returns 0 with no offer. Example below 0.96: a picked value of 90 out of 100 with no
     * violations gives curved 0.9, and boosted = 1 - 0.1^1.2 ≈ 0.937. The boost never lowers the
     * value, because of the max with curved.
     */
    public float calculateSuccessRate(Array<Bundle> pickedBundles, Array<Bundle> offeredBundles) {
        if (pickedBundles == null || offeredBundles == null || offeredBundles.isEmpty()) {
            return 0f;
        }

        float pickedValue = valueService.calculateBundlesValue(pickedBundles);
        float maxValue = calculateMaxValueFromBundles(offeredBundles);
        float ratio = 0f;
        if (maxValue > 0f) {
            ratio = MathUtils.clamp(pickedValue / maxValue, 0f, 1f);
        }

        int conflictCount = 0;
        for (Bundle bundle : pickedBundles) {
            if (bundle.isConstraintViolated()) {
                conflictCount++;
            }
        }

        // Share of offered bundles not counted as conflicts, for example 10 offered and 2 violated
        // picks give 0.8. With no violated picks this is 1, so curved equals the value ratio.
        float conflictRatio = MathUtils.clamp((offeredBundles.size - conflictCount) / (float) offeredBundles.size, 0f, 1f);
        float curved = ratio * conflictRatio;
        float boosted = Math.max(curved, 1f - (float) Math.pow(1f - curved, 1.2f));

        if (curved < 0.96f) {
            return boosted;
        }

        // Above 0.96 ease from 1.0 up to MAX_SUCCESS_RATE
        float t = MathUtils.clamp((curved - 0.96f) / 0.04f, 0f, 1f);
        float smooth = (0.09f * t) + (0.75333333f * t * t) - (1.44f * t * t * t) + (0.74666667f * t * t * t * t) + 1f;
        return Math.max(boosted, smooth);
    }

    /**
     * Maps rates 0.6 to 1.2 linearly onto 0 to maxPoints, flooring the result. Rates outside that
     * range are clamped. For example, a rate of 0.9 with 200 max points gives 100, and 1.15 gives
     * floor(183.3) = 183.
     */
    public int calculateScorePoints(float successRate, int maxPoints) {
        float clamped = MathUtils.clamp(successRate * 100f, 60f, 120f);
        float normalized = (clamped - 60f) / (120f - 60f);
        return MathUtils.floor(normalized * maxPoints);
    }

    public PetItemData getRandomPetOfRarity(DrawRarity rarity) {
        return drawService.getRandomPetOfRarity(rarity);
    }

    /**
     * Same lookup as getRandomPetOfRarity, through the draw service.
     */
    public PetItemData drawFromRarity(DrawRarity rarity) {
        return drawService.getRandomPetOfRarity(rarity);
    }

    /**
     * Copies the deck into separately pooled bundles, because clear() frees the deck right after
     * this returns. It picks the first maxPicks bundles in deck order, or fewer if the deck is
     * smaller. The same picked and offered lists feed both completion and the drop screen.
     */
    private void autoCompleteTinder(Array<Bundle> deckBundles) {
        Array<Bundle> offeredCopy = new Array<>(deckBundles.size);
        for (Bundle bundle : deckBundles) {
            Bundle copy = Pooling.DATA_POOL.obtain(Bundle.class);
            copy.setFrom(bundle);
            offeredCopy.add(copy);
        }

        int picks = Math.min(PetsManager.getMaxPicks(), offeredCopy.size);
        tmpPickedBundles.clear();
        for (int i = 0; i < picks; i++) {
            tmpPickedBundles.add(offeredCopy.get(i));
        }

        PetsManager.tinderComplete(tmpPickedBundles, offeredCopy);

        PetsDropScreen dropScreen = CustomScreenManager.get(PetsDropScreen.class);
        dropScreen.setData(tmpPickedBundles, offeredCopy);
        CustomScreenManager.show(PetsDropScreen.class);
    }

    /**
     * Reuses the existing save object after reset(), or takes a fresh one from the pool. Bundles
     * are stored in deck order, so the picked and discarded indices refer to these positions.
     * Clusters without pet data are left out, which can store a bundle with no clusters.
     */
    private PetTinderSaveData createTinderSaveData(Array<Bundle> deckBundles) {
        PetTinderSaveData saveData = PetsManager.getSaveData().getPetTinderSaveData();
        if (saveData == null) {
            saveData = Pooling.DATA_POOL.obtain(PetTinderSaveData.class);
        } else {
            saveData.reset();
        }

        saveData.setPicksLeft(PetsManager.getMaxPicks());
        saveData.setRewindsLeft(PetsManager.getMaxRewinds());

        for (Bundle bundle : deckBundles) {
            PetTinderSaveData.PetBundleSaveData bundleSaveData =
                    Pooling.DATA_POOL.obtain(PetTinderSaveData.PetBundleSaveData.class);
            for (Cluster cluster : bundle.getClusters()) {
                PetItemData itemData = cluster.getPetItemData();
                if (itemData == null) {
                    continue;
                }

                PetTinderSaveData.PetClusterSaveData clusterSaveData =
                        Pooling.DATA_POOL.obtain(PetTinderSaveData.PetClusterSaveData.class);
                clusterSaveData.setPetId(itemData.getName());
                clusterSaveData.setCount(cluster.getCount());
                bundleSaveData.getClusters().add(clusterSaveData);
            }
            saveData.getBundles().add(bundleSaveData);
        }

        return saveData;
    }

    private PetTinderSaveData persistTinderSession(Array<Bundle> deckBundles) {
        PetTinderSaveData saveData = createTinderSaveData(deckBundles);
        PetsManager.getSaveData().setPetTinderSaveData(saveData);
        API.get(SaveData.class).save();
        return saveData;
    }

    /**
     * Returns the shared tmpSavedBundles list, which the next call clears, so callers must consume
     * it first. Saved clusters hold only a pet id and count, so values are recomputed. Any unknown
     * pet id abandons the whole deck. Violation flags are not saved, so a resumed deck has no
     * violated bundles and calculateSuccessRate counts no conflicts for it.
     */
    private Array<Bundle> restoreBundlesFromSave(PetTinderSaveData saveData) {
        tmpSavedBundles.clear();
        if (saveData == null) {
            return tmpSavedBundles;
        }

        for (PetTinderSaveData.PetBundleSaveData bundleSaveData : saveData.getBundles()) {
            Bundle bundle = Pooling.DATA_POOL.obtain(Bundle.class);
            bundle.setConstraintViolated(false);
            for (PetTinderSaveData.PetClusterSaveData clusterSaveData : bundleSaveData.getClusters()) {
                PetItemData itemData = PetsManager.getItemData(clusterSaveData.getPetId());
                if (itemData == null) {
                    log.error("Failed to restore pet tinder cluster, missing pet id={}", clusterSaveData.getPetId());
                    freeBundles(tmpSavedBundles);
                    tmpSavedBundles.clear();
                    return tmpSavedBundles;
                }

                Cluster cluster = Pooling.DATA_POOL.obtain(Cluster.class);
                cluster.setPetItemData(itemData);
                cluster.setCount(clusterSaveData.getCount());
                cluster.setValue(valueService.calculateClusterValue(cluster));
                bundle.addCluster(cluster);
            }
            // Run after all clusters are added, so the bundle's best rarity reflects its full
            // contents.
            bundle.recalculateBestCardRarity();
            tmpSavedBundles.add(bundle);
        }

        return tmpSavedBundles;
    }

    /**
     * Returns the session save to the pool and detaches it from the player save; callers save
     * afterwards to store that.
     */
    private void clearTinderState() {
        PetTinderSaveData saveData = PetsManager.getSaveData().getPetTinderSaveData();
        if (saveData != null) {
            Pooling.DATA_POOL.free(saveData);
            PetsManager.getSaveData().setPetTinderSaveData(null);
        }
    }

    /**
     * Always resets the pending flag. It reopens the draw dialog at most once per session, only if
     * the dialog was open when the session started.
     */
    public void restoreDrawDialogIfNeeded() {
        pendingDrawDialogClosedForTinderStart = false;
        if (!reopenDrawDialogAfterTinder) {
            return;
        }
        reopenDrawDialogAfterTinder = false;
        DialogManager.show(PetDrawDialog.class);
    }

    /**
     * Returns true once after a session closed the draw dialog, then false until the next session
     * start.
     */
    public boolean consumeDrawDialogClosedForTinderStart() {
        if (!pendingDrawDialogClosedForTinderStart) {
            return false;
        }
        pendingDrawDialogClosedForTinderStart = false;
        return true;
    }

    /**
     * Returns each bundle to the pool without emptying the list; callers clear the list
     * themselves.
     */
    private void freeBundles(Array<Bundle> list) {
        for (Bundle bundle : list) {
            Pooling.DATA_POOL.free(bundle);
        }
    }

    private static String summarizeDrops(Array<PetItemData> drops) {
        ObjectMap<String, Integer> m = new ObjectMap<>();
        for (PetItemData d : drops) {
            m.put(d.getName(), m.get(d.getName(), 0) + 1);
        }
        return m.toString();
    }

    /**
     * Builds one "name xcount [rarity]; " entry per cluster.
     */
    private String summarizeBundle(Bundle b) {
        StringBuilder s = new StringBuilder();
        for (Cluster c : b.getClusters()) {
            s.append(c.getPetItemData().getName()).append(" x").append(c.getCount()).append(" [").append(c.getRarity()).append("]").append("; ");
        }
        return s.toString();
    }

    private void logBundles(Array<Bundle> bundles, String phase) {
    }

    private void logClusters(Array<Cluster> clusters, String phase) {
    }
}
