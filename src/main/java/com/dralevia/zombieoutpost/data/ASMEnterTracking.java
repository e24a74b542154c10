/*
 * Tracks, per asmId, when it was first entered and with which modelId. Lombok's @Data generates
 * the accessors. Calls to registerFirstEntryTime record entries, and removeOldEntries later purges
 * the ones older than seven days on the platform clock.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import lombok.Data;

@Data
public class ASMEnterTracking {

    private ObjectMap<String, ASMTrackingEntry> asmEnterTimes = new ObjectMap<>();

    public void registerFirstEntryTime(String modelId, String asmId) {
        // A repeated registration leaves the original time and modelId unchanged, so the seven-day
        // window counts from the first entry.
        if(asmEnterTimes.containsKey(asmId)) return;
        asmEnterTimes.put(asmId, new ASMTrackingEntry(modelId));
    }

    public boolean hasEnteredASM(String asmId) {
        return asmEnterTimes.containsKey(asmId);
    }

    public void removeAsm(String asmId) {
        if(asmEnterTimes.containsKey(asmId)) {
            asmEnterTimes.remove(asmId);
        }
    }

    public void removeOldEntries() {
        ObjectMap.Entries<String, ASMTrackingEntry> entries = asmEnterTimes.iterator();
        while (entries.hasNext()) {
            ObjectMap.Entry<String, ASMTrackingEntry> next = entries.next();
            long firstEntryTime = next.value.firstEntryTime;
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            // The limit is 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, which is seven days. The
            // 1000L literal keeps the product in long arithmetic.
            if(platformUtils.Misc().currentTimeMillis() - firstEntryTime > 1000L * 60L * 60L * 24L * 7L) {
                // Removing through the iterator lets entries be dropped during the loop without
                // breaking the iteration.
                entries.remove();
            }
        }
    }

    static class ASMTrackingEntry {
        /**
         * Milliseconds taken from PlatformUtils' currentTimeMillis when the entry is built.
         */
        long firstEntryTime;

        String modelId;

        public ASMTrackingEntry() {

        }

        public ASMTrackingEntry(String modelId) {
            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            firstEntryTime = platformUtils.Misc().currentTimeMillis();
            this.modelId = modelId;
        }
    }
}
