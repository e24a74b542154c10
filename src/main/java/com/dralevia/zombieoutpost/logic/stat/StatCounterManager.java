/*
 * Maps each booster class to a counter phase and an applier that writes its effect into a
 * StatCounter. Callers pass a booster together with the phase currently being computed. Only
 * boosters registered for that phase are applied, so the same booster list can be run once per
 * phase. Registration happens once, in the constructor. Lookup is by the booster's exact runtime
 * class.
 */
package com.dralevia.zombieoutpost.logic.stat;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.logic.fightboost.action.BoostGroupAmplifierBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.GlobalMissionStatBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.fightboost.action.TacticalSynergyBooster;
import com.dralevia.zombieoutpost.logic.missions.BoostGroup;
import com.dralevia.zombieoutpost.logic.missions.StatCounter;

public class StatCounterManager {

    /**
     * Each booster class belongs to exactly one phase; the order in which phases are run is
     * decided by the caller.
     */
    public enum CounterPhase {
        GROUP_AMPLIFIERS,
        MISC_AMPLIFIERS,
        STAT_COUNT
    }

    /**
     * Keyed by exact class; a subclass of a registered booster is not matched, because lookups use
     * getClass().
     */
    private final ObjectMap<Class<? extends IMissionBooster>, CounterPhase> phaseMap = new ObjectMap<>();
    /**
     * Paired with phaseMap by registerBoostLogic, which guarantees each stored applier accepts the
     * class it is keyed under.
     */
    private final ObjectMap<Class<? extends IMissionBooster>, IApplier<? extends IMissionBooster >> applierMap = new ObjectMap<>();

    public StatCounterManager() {
        registerAll();
    }

    private void registerAll() {

        // Level-dependent: the value for the given level is scaled by the multiplier. Example: a
        // value of 5 at level 3 with multiplier 2 adds 10, using the booster's own modify mode.
        registerBoostLogic(GlobalMissionStatBooster.class, CounterPhase.STAT_COUNT, (statCounter, boost, level, multiplier) -> {
            statCounter.addBoost(boost.getStat(), boost.getValueForLevel(level) * multiplier, boost.getModifyStatMode());
        });

        registerBoostLogic(TacticalSynergyBooster.class, CounterPhase.MISC_AMPLIFIERS, (statCounter, boost, level, multiplier) -> {
            // Without tactical save data in the fight there is nothing to amplify, so the booster
            // has no effect.
            if(statCounter.getFightData().getTacticalSaveData() == null) return;
            ObjectSet<String> requiredItems = boost.getRequiredItems();
            // Uses the flat value, not a per-level one, so the level argument is ignored for this
            // booster.
            float value = boost.getValue();

            // Adds the same amplifier to every required item. Example: items {a, b}, value 0.1 and
            // multiplier 1 give each item +0.1.
            for(String item : requiredItems) {
                statCounter.addItemBoostAmplifier(item, value * multiplier);
            }

        });

        // Level is ignored here too; the flat value times the multiplier goes to a single boost
        // group.
        registerBoostLogic(BoostGroupAmplifierBooster.class, CounterPhase.GROUP_AMPLIFIERS, (statCounter, boost, level, multiplier) -> {

            float value = boost.getValue() * multiplier;
            BoostGroup boostGroup = boost.getBoostGroup();

            statCounter.addGroupBoostAmplifier(boostGroup, value);

        });

    }

    /**
     * The shared type parameter ties the class key to its applier's type, which is what makes the
     * later cast sound.
     */
    private <T extends IMissionBooster> void registerBoostLogic(Class<T> clazz, CounterPhase phase, IApplier<T> applier) {
        phaseMap.put(clazz, phase);
        applierMap.put(clazz, applier);
    }

    public <T extends IMissionBooster> void applyBoost(StatCounter counter, CounterPhase targetPhase, T booster, int i, float multiplier) {

        Class<? extends IMissionBooster> aClass = booster.getClass();

        // An unregistered class yields null here, which differs from any non-null target phase, so
        // such boosters are silently skipped.
        CounterPhase phase = phaseMap.get(aClass);

        if(phase != targetPhase) return;

        // Unchecked cast, justified by the pairing enforced at registration.
        IApplier<T> applier = (IApplier<T>) applierMap.get(aClass);

        applier.apply(counter, booster, i, multiplier);

    }

    /**
     * Convenience overload using level 0 and multiplier 1.
     */
    public <T extends IMissionBooster> void applyBoost(StatCounter counter, CounterPhase phase, T booster) {
        applyBoost(counter, phase, booster, 0, 1f);
    }

    /**
     * The int argument carries the booster level; appliers may ignore it.
     */
    public interface IApplier<T extends IMissionBooster> {
        void apply(StatCounter statCounter, T boost, int i, float multiplier);
    }

}
