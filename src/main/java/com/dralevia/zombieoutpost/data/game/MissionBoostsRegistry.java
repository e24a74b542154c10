/*
 * Keeps two lookup tables, fight boosts and global boosts, each filled from a JSON object's
 * "boosts" array and keyed by each entry's "id". Every entry is built by the MissionBoostFactory
 * obtained from API. The parse methods must run before any lookup. The static helpers go through
 * GameData.get() to resolve lists of id strings into boost objects, appending them in order to a
 * caller-supplied Array.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostData;
import com.dralevia.zombieoutpost.logic.fightboost.MissionBoostFactory;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionBoostsRegistry {
    private static final Logger log = LoggerFactory.getLogger(MissionBoostsRegistry.class);

    private final ObjectMap<String, FightBoostData> fightBoostMap = new ObjectMap<>();
    private final ObjectMap<String, IMissionBooster> globalBoostMap = new ObjectMap<>();

    public void parseFightBoosts(JsonValue fightBoostsArray) {
        JsonValue fights = fightBoostsArray.get("boosts");

        MissionBoostFactory factory = API.get(MissionBoostFactory.class);

        // Each entry is keyed by its "id"; a repeated id replaces the earlier entry in the map.
        for (JsonValue fightBoost : fights) {
            String id = fightBoost.getString("id");

            FightBoostData fightBoostData = factory.generateFightBoostData(fightBoost);
            // The factory builds the object from the JSON entry, and the id is then set from that
            // entry before the object is stored.
            fightBoostData.setId(id);
            fightBoostMap.put(id, fightBoostData);
        }
    }

    public void parseGlobalBoosts(JsonValue jsonValue) {
        MissionBoostFactory factory = API.get(MissionBoostFactory.class);
        JsonValue boostsJV = jsonValue.get("boosts");
        for (Iterator<JsonValue> it = boostsJV.iterator(); it.hasNext(); ) {
            JsonValue boostJV = it.next();

            String boostId = boostJV.getString("id");
            IMissionBooster booster = factory.generateGlobalBoost(boostJV);

            globalBoostMap.put(boostId, booster);
        }
    }

    /**
     * An unknown id is logged and answered with a new empty FightBoostData, never null. That
     * placeholder is not stored, so each miss creates another one.
     */
    public FightBoostData getFightBoost(String id) {
        if (!fightBoostMap.containsKey(id)) {
            log.error("Fight boost doesn't exist with id {}", id);
            return new FightBoostData();
        }

        return fightBoostMap.get(id);
    }

    /**
     * An unknown id throws only in debug mode; otherwise ObjectMap.get returns null for the absent
     * key, and the caller receives that null.
     */
    public IMissionBooster getGlobalBoost(String id) {
        if (!globalBoostMap.containsKey(id) && EngineGlobal.isDebugMode()) {
            throw new RuntimeException("Global boost doesn't exist with id " + id);
        }

        return globalBoostMap.get(id);
    }

    public static FightBoostData getFightBoostData(String id) {
        return GameData.get().getMissionBoostsRegistry().getFightBoost(id);
    }

    public static IMissionBooster getGlobalBoostData(String id) {
        return GameData.get().getMissionBoostsRegistry().getGlobalBoost(id);
    }

    /**
     * A null input adds nothing. Otherwise each string id is resolved in order, and outside debug
     * mode an unknown id appends null.
     */
    public static void readGlobalBoosts (JsonValue itemVal, Array<IMissionBooster> itemList) {
        if (itemVal == null) {
            return;
        }

        String[] boosts = itemVal.asStringArray();
        for (String booster : boosts) {
            itemList.add(getGlobalBoostData(booster));
        }
    }

    /**
     * Unknown ids append the empty placeholder from getFightBoost rather than null.
     */
    public static void readFightBoosts (JsonValue itemVal, Array<FightBoostData> itemList) {
        if (itemVal == null) {
            return;
        }

        String[] boosts = itemVal.asStringArray();
        for (String booster : boosts) {
            itemList.add(getFightBoostData(booster));
        }
    }
}
