/*
 * Builds new ICurrency costs from an existing one, either by multiplying its count or by replacing
 * it, and carries the source's SKU and custom payload SKU onto the new cost. Both public methods
 * return null for a null base cost and share copyMetadata for the SKU copy.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw;

import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;

public final class DrawCostUtils {

    private DrawCostUtils() {
    }

    public static Cost<ICurrency> scaleCost(Cost<ICurrency> baseCost, int multiplier) {
        if (baseCost == null) {
            return null;
        }

        // A multiplier of 1 or less, including zero or negative, returns the same baseCost
        // instance rather than a copy; a multiplier of 3 on a count of 5 builds a new cost of 15.
        if (multiplier <= 1) {
            return baseCost;
        }

        BigNumber scaledCount = new BigNumber();
        scaledCount.set(baseCost.getCount());
        scaledCount.multiply(multiplier);

        Cost<ICurrency> scaledCost = Cost.make(baseCost.getCurrency(), scaledCount);
        copyMetadata(baseCost, scaledCost);
        return scaledCost;
    }

    public static Cost<ICurrency> copyCostWithCount(Cost<ICurrency> baseCost, int count) {
        if (baseCost == null) {
            return null;
        }

        // Negative counts clamp to zero, so a count of -2 yields a cost of 0 in the same currency.
        Cost<ICurrency> copiedCost = Cost.make(baseCost.getCurrency(), Math.max(0, count));
        copyMetadata(baseCost, copiedCost);
        return copiedCost;
    }

    /**
     * Both SKU fields are written through target.getCurrentCost(), and each is copied only when
     * non-null, so the target keeps its own value otherwise.
     */
    private static void copyMetadata(Cost<ICurrency> source, Cost<ICurrency> target) {
        if (source == null || target == null) {
            return;
        }

        String sku = source.getSku();
        if (sku != null) {
            target.getCurrentCost().setSku(sku);
        }

        String customPayloadSKU = source.getCustomPayloadSKU();
        if (customPayloadSKU != null) {
            target.getCurrentCost().setCustomPayloadSKU(customPayloadSKU);
        }
    }
}
