/*
 * Pushes a bundle's value into a target range. It adds common filler pets when the value is too
 * low and applies random degrade actions when it is too high. Each change is followed by rescoring
 * the clusters through PetValueService before the bundle value is read again. Filler is capped by
 * the configured max items per bundle.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class BundleDegradeService {
    /**
     * Candidate actions; degradeBundle picks one uniformly at random on each pass.
     */
    private final Array<DegradeAction> actions = new Array<>();
    private final PetValueService valueService;

    public BundleDegradeService(PetValueService valueService) {
        this.valueService = valueService;
        actions.add(new DegradeHeadlinerAction());
        actions.add(new DegradeReduceClusterCountAction());
        actions.add(new DegradeRemoveWeakestClusterAction());
    }

    /**
     * Example with min 80 and max 120: a value of 150 triggers up to maxPasses random actions
     * until it drops to 120 or below. If an action overshoots below 80, filler is added
     * afterwards. A value already in range only refreshes the best card rarity.
     */
    public void degradeBundle(Bundle bundle, float minValue, float maxValue, int maxPasses) {
        if (bundle == null) {
            return;
        }

        rescore(bundle);
        float value = bundle.getValue();

        if (value < minValue) {
            addDust(bundle, minValue, maxValue);
            rescore(bundle);
            value = bundle.getValue();
        }

        if (value >= minValue && value <= maxValue) {
            bundle.recalculateBestCardRarity();
            return;
        }

        // Stops early once the value is at or under maxValue. A value still below minValue after
        // the first top-up skips this loop entirely.
        for (int i = 0; i < maxPasses && value > maxValue; i++) {
            DegradeAction action = actions.random();
            action.apply(bundle);
            rescore(bundle);
            value = bundle.getValue();
        }

        if (bundle.getValue() < minValue) {
            addDust(bundle, minValue, maxValue);
            rescore(bundle);
        }

        // Keeps at least one cluster even if the actions removed them all, as long as a common pet
        // can be drawn.
        ensureMinClusters(bundle, 1);
        bundle.recalculateBestCardRarity();
    }

    private void rescore(Bundle bundle) {
        valueService.scoreClusters(bundle.getClusters());
    }

    private void addDust(Bundle bundle, float minValue, float maxValue) {
        int safety = 0;
        int maxClusters = Math.max(1, PetsManager.getConfig().getMaxItemsPerBundle());

        // Adds at most five filler pets per call and never goes past the cluster cap; also stops
        // when a draw returns null.
        while (bundle.getValue() < minValue && safety < 5 && bundle.getClusters().size < maxClusters) {
            PetItemData dustPet = PetsManager.drawFromRarity(DrawRarity.COMMON);
            if (dustPet == null) {
                break;
            }

            Cluster dustCluster = Pooling.DATA_POOL.obtain(Cluster.class);
            dustCluster.setPetItemData(dustPet);
            dustCluster.setCount(1);
            bundle.addCluster(dustCluster);
            rescore(bundle);
            safety++;

            // Filler can overshoot the range; stopping here prevents adding further pets once
            // maxValue is exceeded.
            if (bundle.getValue() > maxValue) {
                break;
            }
        }
    }

    private void ensureMinClusters(Bundle bundle, int minClusters) {
        int safety = 0;
        int maxClusters = Math.max(1, PetsManager.getConfig().getMaxItemsPerBundle());

        // The minClusters + 2 limit bounds the number of draws in this loop.
        while (bundle.getClusters().size < minClusters && bundle.getClusters().size < maxClusters && safety < minClusters + 2) {
            PetItemData dustPet = PetsManager.drawFromRarity(DrawRarity.COMMON);
            if (dustPet == null) {
                break;
            }

            Cluster dustCluster = Pooling.DATA_POOL.obtain(Cluster.class);
            dustCluster.setPetItemData(dustPet);
            dustCluster.setCount(1);
            bundle.addCluster(dustCluster);
            safety++;
        }

        // Rescores even when nothing was added, so the bundle value reflects the latest degrade
        // actions.
        rescore(bundle);
    }
}
