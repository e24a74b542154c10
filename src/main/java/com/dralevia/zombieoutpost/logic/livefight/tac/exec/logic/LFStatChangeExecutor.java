/*
 * Applies stat multipliers to fighters and keeps them until they are reverted. Each target maps to
 * one pooled StatBoost that holds a stat and a multiplier. Applying again to the same target
 * overwrites that boost, so effects on one fighter replace each other rather than stack. Other
 * code can read a fighter's current boost through getStatChange. revertEffect and reset both
 * return every boost to the pool and empty the map.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.types.LFStatExecutorData;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFStatChangeExecutor implements ILFightExecutor<LFStatExecutorData> {
    private static final Logger log = LoggerFactory.getLogger(LFStatChangeExecutor.class);

    private final ObjectMap<LiveFighter, StatBoost> statChanges = new ObjectMap<>();

    private final PoolWithBookkeeping<StatBoost> statBoostPool = new PoolWithBookkeeping<StatBoost>("stat-eff") {
        @Override
        protected StatBoost newObject() {
            return new StatBoost();
        }
    };

    public LFStatChangeExecutor() {
        this.statBoostPool.setCustomThreshold(100);
    }

    @Override
    public void applyEffect(LFStatExecutorData boostEffect, LFBoostContext context) {
        LiveFighter target = context.getTarget();

        StatBoost effect = getOrCreateStatChange(target);
        effect.setStat(boostEffect.getStat());
        effect.setMulValue(boostEffect.getMul());

        // The dirty flag is set on every apply, even when the stat and multiplier are unchanged.
        target.setStatsDirty(true);
        statChanges.put(target, effect);
    }

    @Override
    public void revertEffect() {
        this.freeBoosts();
    }

    /**
     * Draws a fresh boost from the pool only for a target not yet in the map; an existing entry is
     * reused.
     */
    private StatBoost getOrCreateStatChange(LiveFighter target) {
        if (!statChanges.containsKey(target)) {
            statChanges.put(target, statBoostPool.obtain());
        }

        return statChanges.get(target);
    }

    public StatBoost getStatChange(LiveFighter target) {
        return statChanges.get(target);
    }

    @Override
    public void reset() {
        this.freeBoosts();
    }

    private void freeBoosts() {
        for (ObjectMap.Entry<LiveFighter, StatBoost> entry : statChanges) {
            LiveFighter key = entry.key;
            // Each fighter is flagged dirty before its boost is freed, because the boost no longer
            // applies once the map is cleared.
            key.setStatsDirty(true);
            StatBoost value = entry.value;

            statBoostPool.free(value);
        }
        statChanges.clear();
    }

    public static class StatBoost implements Pool.Poolable {
        private float mulValue;
        private MStat stat;

        public void setMulValue(float mulValue) {
            this.mulValue = mulValue;
        }

        public void setStat(MStat stat) {
            this.stat = stat;
        }

        public MStat getStat() {
            return stat;
        }

        public float getMulValue() {
            return mulValue;
        }

        @Override
        public void reset() {
            // Clearing both fields keeps a reused boost from carrying the previous fighter's stat
            // or multiplier.
            this.stat = null;
            this.mulValue = 0;
        }
    }
}
