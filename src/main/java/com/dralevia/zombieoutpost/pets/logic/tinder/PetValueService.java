/*
 * Scores pet offers by how much stat bonus they would add. A cluster's value is the boost at the
 * owned amount plus its copies minus the boost at the owned amount, where boost is the rarity's
 * bonus gap between amounts 0 and 1 times a fractional level walked through the enhance cost
 * table. scoreClusters stores these values on the clusters, and calculateBundleValue only sums
 * those stored values, so clusters must be scored first; the bundle totals and top-N sum read each
 * bundle's stored value.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import java.util.Comparator;

/**
 * Value policy for clusters and bundles.
 * A cluster's value is the marginal stat boost gained by adding its copies to the owned amount.
 */
public class PetValueService {

    // Cached reusable instances to avoid allocations
    private final Comparator<Bundle> bundleComparator = (b1, b2) -> Float.compare(b2.getValue(), b1.getValue());
    /**
     * Scratch copy used by calculateMaxValueFromBundles so the caller's array keeps its order; it
     * is cleared and refilled on every call.
     */
    private final Array<Bundle> tmpSorted = new Array<>();

    private final PetInventoryView petInventory;

    public PetValueService(PetInventoryView petInventory) {
        this.petInventory = petInventory;
    }

    /**
     * Computes value for each Cluster (stored on the Cluster).
     */
    public void scoreClusters(Array<Cluster> clusters) {
        for (Cluster cluster : clusters) {
            float clusterValue = calculateClusterValue(cluster);
            cluster.setValue(clusterValue);
        }
    }

    public float calculateBundlesValue(Array<Bundle> bundles) {
        float totalValue = 0;
        for (Bundle bundle : bundles) {
            totalValue += bundle.getValue();
        }
        return totalValue;
    }

    public float calculateClusterValue(Cluster cluster) {
        // A null cluster, or one without item data, is worth 0.
        if(cluster == null) return 0;

        PetItemData petItemData = cluster.getPetItemData();

        if(petItemData == null) return 0;

        String identity = petItemData.getName();
        DrawRarity rarity = petItemData.getRarity();
        // Owned copies are looked up by the item's name, not by a separate id.
        int owned       = petInventory.getOwnedAmount(identity);

        // base boost of bundle (as pet amount)
        float boostBegin = computeBoost(rarity, owned);

        // boost of bundle with inner copies (as pet amount)
        float boostEnd   = computeBoost(rarity, owned + cluster.getCount());

        // cluster value based on marginal boosts
        float clusterValue = boostEnd - boostBegin;

        return clusterValue;
    }

    public float calculateBundleValue(Bundle bundle) {
        float totalValue = 0;
        for (Cluster cluster : bundle.getClusters()) {
            totalValue += cluster.getValue();
        }
        return totalValue;
    }

    /**
     * Sum the top-N bundle values (as a resource cap proxy).
     * Non-destructive for the provided array.
     */
    public float calculateMaxValueFromBundles(Array<Bundle> bundles, int amount) {
        float totalValue = 0;
        // Null or empty input, or a non-positive amount, yields 0.
        if (bundles == null || bundles.isEmpty() || amount <= 0) return 0;

        tmpSorted.clear();
        tmpSorted.addAll(bundles);
        // The comparator orders by value descending, so the first entries are the most valuable
        // bundles.
        tmpSorted.sort(bundleComparator);

        // Asking for more bundles than exist just sums all of them.
        int take = Math.min(amount, tmpSorted.size);
        for (int i = 0; i < take; i++) {
            totalValue += tmpSorted.get(i).getValue();
        }
        return totalValue;
    }

    private float computeBoost(DrawRarity rarityType, int amount) {

        // The bonus at amount 1 minus the bonus at amount 0 gives the bonus per level, which is
        // then scaled by the fractional level.
        float bonusMax = petInventory.getOwnedStatBonus(rarityType, 1);
        float bonusMin = petInventory.getOwnedStatBonus(rarityType, 0);
        float bonusAbsDiff = bonusMax - bonusMin;

        float fractionalPetPower = computeFractionalLevel(amount);

        return bonusAbsDiff * fractionalPetPower;
    }

    private float computeFractionalLevel(int amount) {
        int[] enhancedCosts = PetsManager.getConfig().getEnhanceCosts();

        float fractionalLevel = 0;

        if(enhancedCosts == null || enhancedCosts.length == 0 || amount <= 0) {
            return fractionalLevel;
        }

        int remainingAmount = amount;

        // Each fully paid cost adds one level; the first cost that cannot be met adds a fraction.
        // With costs {2, 5} and amount 4: 1 level, then 2/5, giving 1.4.
        for (int cost : enhancedCosts) {
            if (remainingAmount < cost) {
                fractionalLevel += (float) remainingAmount / cost;
                remainingAmount = 0;
                break;
            } else {
                fractionalLevel += 1f;
                remainingAmount -= cost;
            }
        }

        // Copies left after the whole table are priced at the last cost: amount 10 with {2, 5}
        // gives 2 levels plus 3/5, so 2.6.
        if (remainingAmount > 0) {
            fractionalLevel += (float) remainingAmount / enhancedCosts[enhancedCosts.length - 1];
        }

        return fractionalLevel;
    }
}
