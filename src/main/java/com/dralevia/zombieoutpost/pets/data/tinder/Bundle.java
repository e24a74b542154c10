/*
 * A pooled group of clusters that tracks the highest rarity among them, a constraint flag and the
 * summed cluster value. addCluster raises the best rarity as each cluster comes in, while
 * recalculateBestCardRarity rebuilds it from scratch. A rebuild is needed when the array from
 * getClusters is changed directly, because nothing else updates the rarity. The bundle owns its
 * clusters: reset returns each one to the data pool, and setFrom fills the bundle with pooled
 * clones.
 */
package com.dralevia.zombieoutpost.pets.data.tinder;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

public class Bundle implements Pool.Poolable {

    static {
        // Registers a factory with the shared data pool when the class is initialised, so
        // instances can be obtained by class.
        Pooling.DATA_POOL.addPool(Bundle::new, Bundle.class);
    }
    private final static DrawRarity LOWEST_RARITY = DrawRarity.COMMON;
    private final Array<Cluster> clusters = new Array<>();
    private DrawRarity bestCardRarity = LOWEST_RARITY;
    private boolean constraintViolated;

    public Array<Cluster> getClusters() {
        return clusters;
    }

    public DrawRarity getBestCardRarity() {
        return bestCardRarity;
    }

    public boolean isConstraintViolated() {
        return constraintViolated;
    }

    public void setConstraintViolated(boolean constraintViolated) {
        this.constraintViolated = constraintViolated;
    }

    public void addCluster(Cluster cluster) {
        clusters.add(cluster);

        DrawRarity rarity = cluster.getRarity();
        if (rarity.getRarityNumber() > bestCardRarity.getRarityNumber()) { // higher number means higher rarity
            bestCardRarity = rarity;
        }
    }

    public void setFrom(Bundle bundle) {
        // Frees the current clusters first; otherwise they would stay in the list alongside the
        // copies.
        reset();

        for (Cluster cluster : bundle.clusters) {
            clusters.add(cluster.cloneCluster());
        }
        // Copying the rarity is valid because the clones hold the same item data as the source
        // clusters.
        bestCardRarity = bundle.bestCardRarity;
        constraintViolated = bundle.constraintViolated;
    }

    public void recalculateBestCardRarity() {
        // O(n) through clusters
        bestCardRarity  = LOWEST_RARITY;

        for (Cluster cluster : clusters) {
            DrawRarity rarity = cluster.getRarity();
            if (rarity.getRarityNumber() > bestCardRarity.getRarityNumber()) {
                bestCardRarity = rarity;
            }
        }
    }

    public float getValue() {
        float totalValue = 0;
        for (Cluster cluster : clusters) {
            totalValue += cluster.getValue();
        }
        // An empty bundle has value 0.
        return totalValue;
    }

    @Override
    public void reset() {
        // Any outside reference to these clusters then points at pooled, reset objects.
        for (Cluster cluster : clusters) {
            Pooling.DATA_POOL.free(cluster);
        }
        clusters.clear();
        bestCardRarity = LOWEST_RARITY;
        constraintViolated = false;
    }
}
