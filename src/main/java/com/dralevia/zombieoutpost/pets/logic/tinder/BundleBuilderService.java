/*
 * Distributes value-scored clusters across a fixed number of pooled bundles for the real deck, and
 * repairs empty bundles afterwards. buildRealBundles sorts the caller's clusters by descending
 * value and gives the top clusters one bundle each. It then adds each remaining cluster to the
 * lowest-scored bundle that still has room, with PetValueService doing the scoring.
 * validateBundles is a separate pass that fills empty bundles by copying other bundles.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.PetsGameData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BundleBuilderService {
    private static final Logger log = LoggerFactory.getLogger(BundleBuilderService.class);

    /**
     * Orders clusters by descending value, so index 0 holds the highest-valued cluster; comparing
     * b to a reverses the natural order.
     */
    private final Comparator<Cluster> clusterComparator = (a, b) -> {
        return Float.compare( b.getValue(),a.getValue());
    };
    /**
     * Orders clusters by ascending rarity number; used for the final order inside each bundle.
     */
    private final Comparator<Cluster> rarityComparator = (a, b) -> {
        Integer o1 = a.getRarity().getRarityNumber();
        Integer o2 = b.getRarity().getRarityNumber();
        return Integer.compare(o1, o2);
    };
    /**
     * Scratch list reused by validateBundles and cleared at the start of each call.
     */
    private final Array<Bundle> tempEmptyBundles = new Array<>();
    private final PetValueService valueService;

    public BundleBuilderService(PetValueService valueService) {
        this.valueService = valueService;
    }

    /**
     * Clears outBundles, fills it with getRealBundleAmount pooled bundles, and reorders the
     * caller's clusters array in place. Example with vipLock 2 and cluster values 9, 7 and 4: 9
     * goes to bundle 0 and 7 to bundle 1. Then 4 goes to whichever bundle valueService scores
     * lowest among those still below maxItemsPerBundle.
     */
    public void buildRealBundles(Array<Cluster> clusters, PetsGameData gameData, Array<Bundle> outBundles) {
        outBundles.clear();

        clusters.sort(clusterComparator);

        final int bundleCount = gameData.getRealBundleAmount();
        // Clamped to at least 1, so a zero or negative config still lets each bundle take one
        // cluster.
        final int maxItemsPerBundle = Math.max(1, gameData.getMaxItemsPerBundle());

        for (int i = 0; i < bundleCount; i++) {
            Bundle bundle = Pooling.DATA_POOL.obtain(Bundle.class);
            outBundles.add(bundle);
        }

        // The strongest clusters each get a bundle of their own
        int index = 0;
        // Capped at clusters.size so a lock larger than the cluster count never reads past the
        // array.
        int vipLock = Math.min(gameData.getVipLock(), clusters.size);
        for (index = 0; index < vipLock; index++) {
            Cluster cluster = clusters.get(index);
            Bundle targetBundle = outBundles.get(index);
            targetBundle.addCluster(cluster);
        }

        // Remaining clusters go to whichever bundle currently has the lowest value
        for (int i = index; i < clusters.size; i++) {
            Cluster cluster = clusters.get(i);
            Bundle targetBundle = getLowestValueBundleWithCapacity(outBundles, maxItemsPerBundle);
            // Null means every bundle is full; the remaining clusters stay unplaced and placement
            // stops.
            if (targetBundle == null) {
                log.error("Cluster placement exceeded capacity: bundleCount={}, maxItemsPerBundle={}, totalClusters={}", bundleCount, maxItemsPerBundle, clusters.size);
                break;
            }
            targetBundle.addCluster(cluster);
        }

        // This order inside each bundle is independent of the value order used for placement
        // above.
        for (Bundle bundle : outBundles) {
            bundle.getClusters().sort(rarityComparator);
        }
    }

    /**
     * Needs at least one bundle, since first() throws on an empty Array. The strict less-than
     * means the earliest bundle wins ties.
     */
    private Bundle getLowestValueBundle(Array<Bundle> bundles) {
        Bundle lowest = bundles.first();
        float lowestValue = valueService.calculateBundleValue(lowest);

        for (Bundle bundle : bundles) {
            float currentValue = valueService.calculateBundleValue(bundle);
            if (currentValue < lowestValue) {
                lowest = bundle;
                lowestValue = currentValue;
            }
        }

        return lowest;
    }

    /**
     * Skips bundles already holding maxItemsPerBundle clusters and returns the lowest-scored of
     * the rest, or null if all are full. Ties go to the earliest bundle, and a cap of zero or less
     * falls back to the uncapped search.
     */
    private Bundle getLowestValueBundleWithCapacity(Array<Bundle> bundles, int maxItemsPerBundle) {
        if (maxItemsPerBundle <= 0) {
            return getLowestValueBundle(bundles);
        }

        Bundle lowest = null;
        // Placeholder only; the lowest == null check makes the first bundle with room the starting
        // candidate.
        float lowestValue = 0.0f;
        for (Bundle bundle : bundles) {
            if (bundle.getClusters().size >= maxItemsPerBundle) {
                continue;
            }
            float currentValue = valueService.calculateBundleValue(bundle);
            if (lowest == null || currentValue < lowestValue) {
                lowest = bundle;
                lowestValue = currentValue;
            }
        }
        return lowest;
    }

    /**
     * Each empty bundle becomes a copy of another bundle via setFrom, with the i-th empty one
     * copying bundles[i]. Example with four bundles where 2 and 3 are empty: bundle 2 copies
     * bundle 0 and bundle 3 copies bundle 1.
     */
    public void validateBundles(Array<Bundle> bundles) {
        // Empty bundles are all gathered before any copying, so the set being filled is fixed
        // before setFrom changes contents.
        tempEmptyBundles.clear();

        for (Bundle bundle : bundles) {
            if (bundle.getClusters().isEmpty()) {
                tempEmptyBundles.add(bundle);
            }
        }

        for (int i = 0; i < tempEmptyBundles.size; i++) {
            Bundle emptyBundle = tempEmptyBundles.get(i);
            int donorIdx = MathUtils.clamp(i, 0, bundles.size - 1);
            Bundle donorBundle = bundles.get(donorIdx);
            emptyBundle.setFrom(donorBundle);
        }
    }
}
