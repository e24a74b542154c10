/*
 * Removes the lowest-valued cluster from a bundle and returns it to the pool.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;

public class DegradeRemoveWeakestClusterAction implements DegradeAction {
    @Override
    public void apply(Bundle bundle) {
        Array<Cluster> clusters = bundle.getClusters();
        // A lone cluster is kept, so this action never empties a bundle.
        if (clusters.size <= 1) {
            return;
        }

        Cluster weakest = clusters.first();
        float weakestValue = weakest.getValue();

        for (Cluster cluster : clusters) {
            // Strict less-than keeps the earliest cluster on ties. The values come from the most
            // recent scoring pass.
            if (cluster.getValue() < weakestValue) {
                weakest = cluster;
                weakestValue = cluster.getValue();
            }
        }

        clusters.removeValue(weakest, true);
        Pooling.DATA_POOL.free(weakest);
    }
}
