/*
 * Sends shop offer placement and removal to a strategy for each shop. The constructor registers
 * strategies for BASE, ASM and POPUP in a map keyed by ShopType. place and remove both read the
 * target from the placement data. Each logs and gives up on missing data, a null or UNKNOWN
 * target, or a target without a strategy, and otherwise passes the call to that target's strategy.
 * Two capture helpers turn the wildcard strategy type into the concrete data type through
 * unchecked casts.
 */
package com.dralevia.zombieoutpost.shop.and.offers.placements.shop;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.offers.campaigns.placements.AOfferPlacementHandler;
import com.dralevia.engine.offers.campaigns.placements.OfferPlacementType;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.AsmShopOfferPlacementStrategy;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopOfferPlacementStrategy;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.popup.ShopPopupOfferPlacementStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShopOfferPlacementHandler extends AOfferPlacementHandler<AShopOfferPlacementData, IOfferPresenter> {

    private static final Logger log = LoggerFactory.getLogger(ShopOfferPlacementHandler.class);

    /**
     * Holds at most one strategy for each target shop. A second registration for the same target
     * replaces the first.
     */
    private final ObjectMap<ShopType, ShopOfferPlacementStrategy<? extends AShopOfferPlacementData>> strategies = new ObjectMap<>();

    public ShopOfferPlacementHandler() {
        super(OfferPlacementType.SHOP);
        register(ShopType.BASE, new BaseShopOfferPlacementStrategy());
        register(ShopType.ASM, new AsmShopOfferPlacementStrategy());
        register(ShopType.POPUP, new ShopPopupOfferPlacementStrategy());
    }

    private void register(ShopType target, ShopOfferPlacementStrategy<? extends AShopOfferPlacementData> strategy) {
        if (target == null) {
            throw new NullPointerException("target is marked non-null but is null");
        }
        if (strategy == null) {
            throw new NullPointerException("strategy is marked non-null but is null");
        }
        // Duplicates are not rejected, only logged, so the last registration for a target wins.
        if (strategies.containsKey(target)) {
            log.warn("Overwriting shop placement strategy for target: {}", target);
        }
        strategies.put(target, strategy);
    }

    @Override
    protected void place(String campaignId, AShopOfferPlacementData placementData, IOfferPresenter presenter) {
        if (placementData == null) {
            log.warn("Missing shop placement data.");
            return;
        }
        ShopType target = placementData.getTarget();
        // ShopType.fromString returns UNKNOWN for text that matches no shop, so such placements
        // are dropped here with their own error message instead of being looked up.
        if (target == null || target == ShopType.UNKNOWN) {
            log.error("Unknown shop placement target: {}", target);
            return;
        }
        ShopOfferPlacementStrategy<?> strategy = strategies.get(target);
        if (strategy == null) {
            log.error("Missing shop placement strategy for target: {}", target);
            return;
        }
        // The target stored in the data picks the strategy. A data class that fixes its target,
        // such as AsmShopOfferPlacementData with ASM, therefore reaches the strategy written for
        // it.
        captureAndPlace(strategy, campaignId, placementData, presenter);
    }

    @Override
    protected void remove(String campaignId, AShopOfferPlacementData placementData, IOfferPresenter presenter) {
        if (placementData == null) {
            log.warn("Missing shop placement data.");
            return;
        }
        ShopType target = placementData.getTarget();
        if (target == null || target == ShopType.UNKNOWN) {
            log.error("Unknown shop placement target: {}", target);
            return;
        }
        ShopOfferPlacementStrategy<?> strategy = strategies.get(target);
        if (strategy == null) {
            log.error("Missing shop placement strategy for target: {}", target);
            return;
        }
        captureAndRemove(strategy, campaignId, placementData, presenter);
    }

    /**
     * Binds the wildcard to the type variable T so the data can be passed in. The casts are
     * unchecked: if the data's class does not match the strategy's type parameter, the failure
     * only appears as a ClassCastException when the strategy is called.
     */
    @SuppressWarnings("unchecked")
    private <T extends AShopOfferPlacementData> void captureAndPlace(final ShopOfferPlacementStrategy<?> strategy,
                                                                     final String campaignId, final AShopOfferPlacementData placementData,
                                                                     final IOfferPresenter presenter) {
        ((ShopOfferPlacementStrategy<T>) strategy).place(campaignId, (T) placementData, presenter);
    }

    /**
     * Performs the same wildcard capture as captureAndPlace, but for removal.
     */
    @SuppressWarnings("unchecked")
    private <T extends AShopOfferPlacementData> void captureAndRemove(final ShopOfferPlacementStrategy<?> strategy,
                                                                      final String campaignId, final AShopOfferPlacementData placementData,
                                                                      final IOfferPresenter presenter) {
        ((ShopOfferPlacementStrategy<T>) strategy).remove(campaignId, (T) placementData, presenter);
    }
}
