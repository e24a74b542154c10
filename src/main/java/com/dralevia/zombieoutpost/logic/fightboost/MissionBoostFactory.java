/*
 * Builds boosters and fight conditions from JSON definitions: the "type" string picks a registered
 * class, ClassReflection creates an instance with its no-argument constructor, and the instance
 * then fills itself from the same JsonValue through one shared Json. The constructor fills both
 * type registries before anything can be generated, then registers the factory with the
 * EventModule obtained from API, so that module has to be available when the factory is built.
 * Fight boost data gets a reference back to this factory before it reads.
 */
package com.dralevia.zombieoutpost.logic.fightboost;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.fightboost.action.BoostGroupAmplifierBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.GlobalMissionStatBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.TacticalSynergyBooster;
import com.dralevia.zombieoutpost.logic.fightboost.condition.IFightCondition;
import com.dralevia.zombieoutpost.logic.fightboost.condition.RandomRollCondition;
import com.dralevia.zombieoutpost.logic.fightboost.condition.StatCompareCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissionBoostFactory implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(MissionBoostFactory.class);

    /**
     * Type keys mapped to classes, filled only in the constructor; for example "stat" maps to
     * GlobalMissionStatBooster.
     */
    private final ObjectMap<String, Class<? extends IMissionBooster>> boosterMap = new ObjectMap<>();
    private final ObjectMap<String, Class<? extends IFightCondition>> conditionMap = new ObjectMap<>();

    /**
     * One Json instance is passed to every read call made here.
     */
    private final Json json = new Json();

    public MissionBoostFactory () {
        registerBooster("boost_booster", BoostGroupAmplifierBooster.class);
        registerBooster("stat", GlobalMissionStatBooster.class);
        registerBooster("tac_synergy_effect", TacticalSynergyBooster.class);

        registerFightCondition("stat_compare", StatCompareCondition.class);
        registerFightCondition("random_roll", RandomRollCondition.class);

        // Registered last, after both registries are complete.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Looks up the class for value's "type", instantiates it and lets it read value; for
     * {"type":"stat", ...} this returns a GlobalMissionStatBooster built from that object.
     */
    public IMissionBooster generateGlobalBoost (JsonValue value) {
        try {

            final String type = value.getString("type");
            final Class<? extends IMissionBooster> aClass = boosterMap.get(type);

            IMissionBooster iMissionBooster = ClassReflection.newInstance(aClass);

            iMissionBooster.read(json, value);

            return iMissionBooster;
        } catch (ReflectionException reflectionException) {
            throw new RuntimeException(reflectionException);
        } catch (Exception e) {
            log.error("Failed to generate global boost {}", value.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * The factory is set before read runs, so it is already present while FightBoostData parses
     * value.
     */
    public FightBoostData generateFightBoostData (JsonValue value) {
        FightBoostData fightBoostData = new FightBoostData();
        fightBoostData.setFactory(this);
        fightBoostData.read(json, value);

        return fightBoostData;
    }

    public IFightCondition createCondition(JsonValue value) {
        // Read outside the try, so a missing "type" key throws straight to the caller instead of
        // being wrapped.
        String type = value.getString("type");

        try {
            Class<? extends IFightCondition> conditionClass = conditionMap.get(type);
            // Unknown condition types are logged and returned as null, so callers have to allow
            // for a null condition.
            if (conditionClass == null) {
                log.warn("Unknown condition type: {}", type);
                return null;
            }

            IFightCondition condition = ClassReflection.newInstance(conditionClass);
            condition.read(json, value);

            return condition;
        } catch (ReflectionException e) {
            // Reflection failures are rethrown with the type in the message.
            throw new RuntimeException("Failed to create condition: " + type, e);
        }
    }

    /**
     * ObjectMap.put replaces any class already stored under the same key.
     */
    private void registerBooster (String key, Class<? extends IMissionBooster> aClass) {
        boosterMap.put(key, aClass);
    }

    private void registerFightCondition (String key, Class<? extends IFightCondition> aClass) {
        conditionMap.put(key, aClass);
    }

}
