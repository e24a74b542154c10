/*
 * Creates decoy bundles by copying the highest-valued real bundles and degrading the copies into a
 * value band set relative to the real bundles' average value.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.PetsGameData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;

import java.util.Comparator;

public class DecoyBundleService {
    private final BundleDegradeService degradeService;
    private final Comparator<Bundle> bundleComparator = (a, b) -> Float.compare(b.getValue(), a.getValue());
    private final Comparator<Cluster> rarityComparator = (a, b) -> {
        Integer o1 = a.getRarity().getRarityNumber();
        Integer o2 = b.getRarity().getRarityNumber();
        return Integer.compare(o1, o2);

    };

    public DecoyBundleService(BundleDegradeService degradeService) {
        this.degradeService = degradeService;
    }

    public void buildDecoys(Array<Bundle> realBundles, PetsGameData gameData, Array<Bundle> outDecoys) {
        outDecoys.clear();
        // Sorts the caller's array in place by descending value, so decoys are copied from the top
        // bundles.
        realBundles.sort(bundleComparator);

        int decoyAmount = Math.min(gameData.getDecoyBundleAmount(), realBundles.size);

        float average = 0.0f;
        for (Bundle bundle : realBundles) {
            average += bundle.getValue();
        }
        // With real values 100, 60 and 40, the average is 200/3, about 66.7. Decoy multipliers of
        // 0.5 and 0.8 then give a target band of about 33.3 to 53.3.
        average /= realBundles.size;

        float minValue = gameData.getDecoyMinValue() * average;
        float maxValue = gameData.getDecoyMaxValue() * average;

        for (int i = 0; i < decoyAmount; i++) {
            Bundle sourceBundle = realBundles.get(i);

            Bundle decoyBundle = Pooling.DATA_POOL.obtain(Bundle.class);
            decoyBundle.setFrom(sourceBundle);
            // DeckAssemblerService uses this flag to tell decoys from real bundles when pairing.
            decoyBundle.setConstraintViolated(true);

            degradeService.degradeBundle(decoyBundle, minValue, maxValue, gameData.getDegradePassMax());
            // Restores the ascending-rarity order used for real bundles after degrading changed
            // the clusters.
            decoyBundle.getClusters().sort(rarityComparator);

            outDecoys.add(decoyBundle);
        }
    }
}
