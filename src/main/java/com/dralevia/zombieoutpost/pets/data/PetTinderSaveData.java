/*
 * Holds a three-level tree of pooled objects (a session with bundles, each bundle with clusters of
 * a pet id and a count), plus picked and discarded index lists and the remaining picks and
 * rewinds, and converts it to and from JSON through libGDX's Json.Serializable. The static block
 * registers a pool factory for each of the three classes with the shared data pool when this class
 * is initialized. Session and bundle reads obtain their children from that pool. Each of those
 * reads begins with a reset that hands the current children back, so one instance can be refilled
 * repeatedly without growing or holding stale entries.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.Pooling;

/**
 * Save-game payload for a Pet Tinder draw session.
 * <p>
 * Persists the generated bundles, remaining picks and rewinds and all pick/discard decisions so the draw can be
 * restored after a reload.
 */
public class PetTinderSaveData implements Json.Serializable, Pool.Poolable {

    static {
        Pooling.DATA_POOL.addPool(PetTinderSaveData::new, PetTinderSaveData.class);
        Pooling.DATA_POOL.addPool(PetBundleSaveData::new, PetBundleSaveData.class);
        Pooling.DATA_POOL.addPool(PetClusterSaveData::new, PetClusterSaveData.class);
    }

    /**
     * Owned by this instance: reset returns every element to the pool, so a caller must not keep
     * references to bundles across a reset or read.
     */
    private final Array<PetBundleSaveData> bundles = new Array<>();
    private final IntArray pickedIndices = new IntArray();
    private final IntArray discardedIndices = new IntArray();
    private int picksLeft;
    private int rewindsLeft;

    public Array<PetBundleSaveData> getBundles() {
        return bundles;
    }

    public IntArray getPickedIndices() {
        return pickedIndices;
    }

    public IntArray getDiscardedIndices() {
        return discardedIndices;
    }

    /** Remaining picks when this state was saved. */
    public int getPicksLeft() {
        return picksLeft;
    }

    public void setPicksLeft(int picksLeft) {
        this.picksLeft = picksLeft;
    }

    /** Remaining rewinds when this state was saved. */
    public int getRewindsLeft() {
        return rewindsLeft;
    }

    public void setRewindsLeft(int rewindsLeft) {
        this.rewindsLeft = rewindsLeft;
    }

    @Override
    public void write(Json json) {
        // Passing Array.class and the element class tells the writer each element's type; read
        // does not depend on that, since it walks the child nodes itself and fills a pooled bundle
        // for each one.
        json.writeValue("bundles", bundles, Array.class, PetBundleSaveData.class);
        json.writeValue("picked", pickedIndices);
        json.writeValue("discarded", discardedIndices);
        json.writeValue("picksLeft", picksLeft);
        json.writeValue("rewindsLeft", rewindsLeft);
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // Resetting first matters when this instance is reused: without it the old bundles and
        // indices would stay and the new ones would be appended after them.
        reset();

        JsonValue bundlesValue = jsonValue.get("bundles");
        // A missing or non-array bundles entry leaves the list empty instead of failing.
        if (bundlesValue != null && bundlesValue.isArray()) {
            for (JsonValue child = bundlesValue.child; child != null; child = child.next) {
                PetBundleSaveData bundle = Pooling.DATA_POOL.obtain(PetBundleSaveData.class);
                bundle.read(json, child);
                bundles.add(bundle);
            }
        }

        // A missing key makes readValue return null, so the list stays empty; otherwise the values
        // are copied into the final field rather than replacing it.
        IntArray picked = json.readValue(IntArray.class, jsonValue.get("picked"));
        if (picked != null) {
            pickedIndices.addAll(picked);
        }

        IntArray discarded = json.readValue(IntArray.class, jsonValue.get("discarded"));
        if (discarded != null) {
            discardedIndices.addAll(discarded);
        }

        // Absent counters default to 0.
        picksLeft = jsonValue.getInt("picksLeft", 0);
        rewindsLeft = jsonValue.getInt("rewindsLeft", 0);
    }

    @Override
    public void reset() {
        // Children go back to the pool before clear, because clear drops the only references to
        // them.
        for (PetBundleSaveData bundle : bundles) {
            Pooling.DATA_POOL.free(bundle);
        }
        bundles.clear();
        pickedIndices.clear();
        discardedIndices.clear();
        picksLeft = 0;
        rewindsLeft = 0;
    }

    // ==================== nested DTOs ====================

    public static class PetBundleSaveData implements Json.Serializable, Pool.Poolable {

        private final Array<PetClusterSaveData> clusters = new Array<>();

        public Array<PetClusterSaveData> getClusters() {
            return clusters;
        }

        @Override
        public void write(Json json) {
            json.writeValue("clusters", clusters, Array.class, PetClusterSaveData.class);
        }

        @Override
        public void read(Json json, JsonValue jsonValue) {
            // Same reuse rule as the outer read: existing clusters are freed first, so the list
            // ends up holding only what this JSON node describes.
            reset();
            JsonValue clustersValue = jsonValue.get("clusters");
            if (clustersValue != null && clustersValue.isArray()) {
                for (JsonValue child = clustersValue.child; child != null; child = child.next) {
                    PetClusterSaveData cluster = Pooling.DATA_POOL.obtain(PetClusterSaveData.class);
                    cluster.read(json, child);
                    clusters.add(cluster);
                }
            }
        }

        @Override
        public void reset() {
            for (PetClusterSaveData cluster : clusters) {
                Pooling.DATA_POOL.free(cluster);
            }
            clusters.clear();
        }
    }

    public static class PetClusterSaveData implements Json.Serializable, Pool.Poolable {

        private String petId;
        private int count;

        public String getPetId() {
            return petId;
        }

        public int getCount() {
            return count;
        }

        public void setPetId(String petId) {
            this.petId = petId;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public void write(Json json) {
            json.writeValue("petId", petId);
            json.writeValue("count", count);
        }

        @Override
        public void read(Json json, JsonValue jsonValue) {
            // No reset is needed here because both fields are overwritten; a missing petId becomes
            // null and a missing count becomes 0.
            petId = jsonValue.getString("petId", null);
            count = jsonValue.getInt("count", 0);
        }

        @Override
        public void reset() {
            petId = null;
            count = 0;
        }
    }
}
