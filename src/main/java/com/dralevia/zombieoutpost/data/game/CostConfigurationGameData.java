/*
 * Parses a configuration XML element into a map from cost types to Cost objects, with one entry
 * per "costData" child. Each child's "key" attribute is matched to an enum constant through a
 * lookup table built from the constants' string keys. The child's own first sub-element is passed
 * to Cost.make to build the cost. The resulting map is exposed directly, so other game data can
 * look up a cost by its type.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;

public class CostConfigurationGameData {
    public enum CostConfigType {
        SPIN("rw_spinner"),
        TACTICAL("tactical_ad_watch"),
        ZOMBIE_HUNT("zombie_hunt"),
        ENDLESS_GRAVEYARD("endless_graveyard"),
        PET_RUN("pet_run"),
        LIBRARY_RUN("library_run"),
        IMMEDIATE_UPDATE("immediate_upgrade"),
        ARENA_REFRESH("arena_refresh"),
        ARENA_FREE_FIGHT_TICKET_CLAIM("arena_free_fight_voucher_claim")
        ;

        /**
         * Filled once by the static block from every constant's key, so fromString is a single
         * hash lookup instead of a scan over values().
         */
        private static final ObjectMap<String, CostConfigType> lookup = new ObjectMap<>();

        static {
            for (CostConfigType type : CostConfigType.values()) {
                lookup.put(type.getKey(), type);
            }
        }

        public String getKey() {
            return key;
        }

        private final String key;

        CostConfigType(String key) {
            this.key = key;
        }

        public static CostConfigType fromString(String str) {
            return lookup.get(str); // Returns null if not found
        }
    }


    private final ObjectMap<CostConfigType, Cost<ICurrency>> configMap;

    public ObjectMap<CostConfigType, Cost<ICurrency>> getConfigMap() {
        return configMap;
    }

    public CostConfigurationGameData(XmlReader.Element xml) {
        configMap = new ObjectMap<>();
        Array<XmlReader.Element> costDatas = xml.getChildrenByName("costData");
        for (int i = 0; i < costDatas.size; i++) {
            XmlReader.Element costdData = costDatas.get(i);

            String key = costdData.getAttribute("key");

            // Only the first sub-element of each costData is read; any further children are
            // ignored.
            Cost<ICurrency> cost = Cost.make(costdData.getChild(0));
            // A later costData with the same key replaces the earlier entry, because ObjectMap.put
            // overwrites.
            configMap.put(CostConfigType.fromString(key), cost);
        }
    }

}
