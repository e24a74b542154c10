/*
 * Keeps TradeBoost objects keyed by id, rebuilt from the "boosts" array of a JSON value with the
 * TradeBoostFactory registered in API. It also resolves id lists elsewhere in the data into those
 * objects. In debug mode an unknown id throws from getTradeBoost; otherwise it yields null, which
 * readTradeBoosts drops.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TradeBoost;
import com.dralevia.zombieoutpost.logic.boosters.util.TradeBoostFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeBoostsRegistry {
    private static final Logger log = LoggerFactory.getLogger(TradeBoostsRegistry.class);
    private final ObjectMap<String, TradeBoost> tradeBoostMap = new ObjectMap<>();

    public void parseTradeBoosts (JsonValue json) {
        JsonValue root = json.get("boosts");

        TradeBoostFactory factory = API.get(TradeBoostFactory.class);
        // The map is cleared before filling, so a re-parse drops boosts missing from the new JSON,
        // and a repeated id keeps the last one read.
        tradeBoostMap.clear();

        for (JsonValue child: root) {
            String id = child.getString("id");
            TradeBoost boostData = factory.generate(child);
            tradeBoostMap.put(id, boostData);
        }
    }

    public TradeBoost getTradeBoost (String id) {
        // Outside debug mode an unknown id is not an error, and ObjectMap.get returns null.
        if (!tradeBoostMap.containsKey(id) && EngineGlobal.isDebugMode()) {
            throw new RuntimeException("Trade boost doesn't exist with id " + id);
        }
        return tradeBoostMap.get(id);
    }

    public static TradeBoost getTradeBoostData (String id) {
        return GameData.get().getTradeBoostsRegistry().getTradeBoost(id);
    }

    /**
     * Entries may be a bare id string or an object with an id field. Resolved boosts are appended
     * to dest in order, and unresolved entries are skipped. Because getTradeBoost already throws
     * on unknown ids in debug mode, the log below is reached in debug mode only for object entries
     * lacking an id.
     */
    public static void readTradeBoosts (JsonValue boosts, Array<TradeBoost> dest) {
        if(boosts == null) return;
        for (JsonValue child: boosts) {
            TradeBoost data = null;

            if(child.isString()) {
                data = TradeBoostsRegistry.getTradeBoostData(child.asString());
            } else {
                String id = child.getString("id", null);
                if(id != null) {
                    data = TradeBoostsRegistry.getTradeBoostData(id);
                }
            }

            if(data != null) {
                dest.add(data);
            } else {
                if(EngineGlobal.isDebugMode()) {
                    log.error("Missing trade boost for entry {}", child);
                }
            }
        }
    }
}
