/*
 * Swaps the bundle's first cluster for a cluster of the same count holding a random pet one rarity
 * lower, as defined by the pets config.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class DegradeHeadlinerAction implements DegradeAction {
    @Override
    public void apply(Bundle bundle) {
        Array<Cluster> clusters = bundle.getClusters();
        if (clusters.isEmpty()) {
            return;
        }

        // Only index 0 is replaced; which cluster sits there depends on the order the bundle's
        // clusters already have.
        Cluster headliner = clusters.first();
        DrawRarity lowerRarity = PetsManager.getConfig().getLowerRarity(headliner.getRarity());
        // Leaves the bundle unchanged when there is no lower rarity or no pet of that rarity.
        if (lowerRarity == null) {
            return;
        }

        PetItemData downgradedPet = PetsManager.getRandomPetOfRarity(lowerRarity);
        if (downgradedPet == null) {
            return;
        }

        Cluster downgradedCluster = Pooling.DATA_POOL.obtain(Cluster.class);
        downgradedCluster.setCount(headliner.getCount());
        downgradedCluster.setPetItemData(downgradedPet);

        // The slot is replaced before the old cluster goes back to the pool, so the array never
        // holds a freed cluster.
        clusters.set(0, downgradedCluster);
        Pooling.DATA_POOL.free(headliner);
    }
}
