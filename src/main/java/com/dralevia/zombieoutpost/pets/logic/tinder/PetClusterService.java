/*
 * Groups a list of pets into pooled clusters, one per pet name, each counting its copies. It can
 * optionally cap how many clusters are returned, keeping those with the highest counts.
 */
package com.dralevia.zombieoutpost.pets.logic.tinder;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.data.tinder.Cluster;

import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetClusterService {
    private static final Logger log = LoggerFactory.getLogger(PetClusterService.class);

    private final ObjectMap<String, Cluster> tmpClusterMap = new ObjectMap<>();
    private final Comparator<Cluster> countComparator = (a, b) -> Integer.compare(b.getCount(), a.getCount());

    public void buildClusters(Array<PetItemData> sourcePets, Array<Cluster> outClusters, int maxClusters) {
        tmpClusterMap.clear();
        outClusters.clear();

        // Group identical pets by name into one cluster with a count
        for (PetItemData pet : sourcePets) {
            // The first pet seen for a name supplies the cluster's pet data; later pets with that
            // name only raise the count.
            Cluster cluster = tmpClusterMap.get(pet.getName());
            if (cluster == null) {
                cluster = Pooling.DATA_POOL.obtain(Cluster.class);
                cluster.setCount(0);
                cluster.setPetItemData(pet);
                tmpClusterMap.put(pet.getName(), cluster);
            }

            cluster.setCount(cluster.getCount() + 1);
        }

        // Output order follows ObjectMap iteration and carries no meaning until the cap sort.
        for (ObjectMap.Entry<String, Cluster> entry : tmpClusterMap) {
            outClusters.add(entry.value);
        }

        // A cap of zero or less disables trimming. Example with counts 5, 3, 2 and 1 and max 2:
        // after the descending sort, the clusters with counts 2 and 1 are freed. The log reports 2
        // trimmed, and the array is truncated to the clusters with 5 and 3.
        if (maxClusters > 0 && outClusters.size > maxClusters) {
            outClusters.sort(countComparator);
            for (int i = maxClusters; i < outClusters.size; i++) {
                // Freeing happens before truncate so the surplus clusters are still reachable, and
                // the log reads the size before truncation.
                Pooling.DATA_POOL.free(outClusters.get(i));
            }
            log.warn("Cluster cap reached: trimmed {} extra clusters (max {})", outClusters.size - maxClusters, maxClusters);
            outClusters.truncate(maxClusters);
        }
    }
}
