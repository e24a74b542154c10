/*
 * Lowers the count of one randomly chosen cluster by one, removing the cluster once its count runs
 * out.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.tinder.Bundle;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;

public class DegradeReduceClusterCountAction implements DegradeAction {
    @Override
    public void apply(Bundle bundle) {
        Array<Cluster> clusters = bundle.getClusters();
        if (clusters.isEmpty()) {
            return;
        }

        Cluster randomCluster = clusters.random();
        int nextCount = randomCluster.getCount() - 1;
        randomCluster.setCount(nextCount);

        // A cluster at count 1 drops to 0 here; it is then removed by identity and returned to the
        // pool.
        if (nextCount <= 0) {
            clusters.removeValue(randomCluster, true);
            Pooling.DATA_POOL.free(randomCluster);
        }
    }
}
