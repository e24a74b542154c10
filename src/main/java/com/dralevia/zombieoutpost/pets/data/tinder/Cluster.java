/*
 * A pooled record that pairs one pet item with a count and a value, and takes its rarity from the
 * item. cloneCluster copies the record into a new pooled instance, while setFrom copies another
 * record into this one. Both share the item data by reference.
 */
package com.dralevia.zombieoutpost.pets.data.tinder;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.pets.data.PetItemData;

public class Cluster implements Pool.Poolable {

    static {
        Pooling.DATA_POOL.addPool(Cluster::new, Cluster.class);
    }
    private PetItemData petItemData;
    /**
     * Set on its own and not derived from count here.
     */
    private float value;
    private int count;

    public void setPetItemData(PetItemData petItemData) {
        this.petItemData = petItemData;
    }

    public PetItemData getPetItemData() {
        return petItemData;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public void reset() {
        this.petItemData = null;
        this.count = 0;
        this.value = 0;
    }

    public Cluster cloneCluster() {
        // The caller owns the returned instance and must free it to the pool, as Bundle.reset
        // does.
        Cluster cluster = Pooling.DATA_POOL.obtain(Cluster.class);

        cluster.petItemData = petItemData;
        cluster.count = count;
        cluster.value = value;

        return cluster;
    }

    public Cluster setFrom(Cluster cluster) {
        this.petItemData = cluster.petItemData;
        this.count = cluster.count;
        this.value = cluster.value;

        return this;
    }

    public DrawRarity getRarity() {
        // Requires item data to be set; after reset this throws a NullPointerException.
        return petItemData.getRarity();
    }
}
