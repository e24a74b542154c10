/*
 * Computes the live fight speed multiplier as the product of a debug-selectable base value, an
 * encounter-based progression value, every active keyed boost, and a subscription multiplier while
 * the fighting pass is active. Boosts are stored by key and refreshed rather than duplicated. tick
 * ages them and removes the expired ones, while boosts with manual lifetime stay until removeBoost
 * or clearBoosts. The manager registers itself with the event module on construction.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFSpeedManager implements EventListener {

    public static final float FUTURE_ENCOUNTER_BOOST_MUL = 1.35f;
    private static final Logger log = LoggerFactory.getLogger(LFSpeedManager.class);
    /**
     * Encounter range across which the progression multiplier is interpolated from its start value
     * to its end value.
     */
    private static final int BASE_PROGRESSION_SPEED_MUL_CHANGE_START = 15;
    private static final int BASE_PROGRESSION_SPEED_MUL_CHANGE_END = 23;
    private static final float BASE_PROGRESSION_SPEED_MUL_START = 1f;
    private static final float BASE_PROGRESSION_SPEED_MUL_END = 1f;


    /**
     * Selectable debug speeds; DEBUG_SPEED_INDEX 5 points at 1, the normal speed.
     */
    private static final float[] DEBUG_SPEED_MULTIPLIERS = {
        0f,
        0.05f,
        0.25f,
        0.5f,
        0.75f,
        1f,
        2f,
        3f,
        4f,
        5f,
        6f,
        7f,
        8f,
    };

    public static final int DEBUG_SPEED_INDEX = 5;

    private int debugMulIndex = DEBUG_SPEED_INDEX;

    private float speedMul = 1f;
    private final Array<FightSpeedBoost> activeBoosts = new Array<>();

    public LFSpeedManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public void shiftDebugSpeedMultiplier(int shift) {
        // The shifted index is clamped to the table, so shifting past either end stays at 0 or at
        // 8.
        setDebugSpeedMultiplier(MathUtils.clamp(debugMulIndex + shift, 0, DEBUG_SPEED_MULTIPLIERS.length - 1));
    }

    public void setDebugSpeedMultiplier(int index) {
        this.debugMulIndex = index;
        // The stored index is not clamped but the lookup is, so an out-of-range index still
        // selects the nearest end of the table.
        speedMul = DEBUG_SPEED_MULTIPLIERS[MathUtils.clamp(index, 0, DEBUG_SPEED_MULTIPLIERS.length - 1)];
    }

    public void resetSpeed() {
        speedMul = 1f;
        // Index 5 maps to 1, so speed ends at normal and the debug index returns to its default.
        setDebugSpeedMultiplier(DEBUG_SPEED_INDEX);
    }

    public void clearBoosts() {
        activeBoosts.clear();
    }

    public void addOrRefreshBoost(String key, float boostMul, float durSeconds) {
        if (key == null || key.isEmpty()) {
            log.warn("Ignoring fight speed boost with empty key");
            return;
        }

        FightSpeedBoost boost = findBoost(key);
        // An existing key is refreshed in place and its elapsed time restarts, so a key never
        // appears twice.
        if (boost != null) {
            boost.refresh(boostMul, durSeconds);
            return;
        }

        activeBoosts.add(new FightSpeedBoost(key, boostMul, durSeconds));
    }

    public void removeBoost(String key) {
        if (key == null || key.isEmpty()) {
            return;
        }

        // Iterating backward keeps later indices valid when an entry is removed mid-loop.
        for (int i = activeBoosts.size - 1; i >= 0; i--) {
            FightSpeedBoost boost = activeBoosts.get(i);
            if (key.equals(boost.getKey())) {
                activeBoosts.removeIndex(i);
            }
        }
    }

    public void tick(float deltaTime) {
        // Backward iteration lets expired boosts be removed during the same pass without skipping
        // the next entry.
        for (int i = activeBoosts.size - 1; i >= 0; i--) {
            FightSpeedBoost boost = activeBoosts.get(i);
            boost.tick(deltaTime);
            if (boost.isExpired()) {
                activeBoosts.removeIndex(i);
            }
        }
    }

    public boolean isSpedUp() {
        // The 0.001 tolerance keeps float rounding near 1 from counting as a speed change; any
        // active boost counts even if its multiplier is 1.
        return !MathUtils.isEqual(speedMul, 1f, 0.001f) || activeBoosts.notEmpty();
    }

    public float getSpeedMul() {
        // Example: debug 2, progression 1 and one 1.5 boost give 3; the pass multiplier, if
        // active, multiplies that result.
        float total = speedMul * getBaseProgressionSpeedMul();
        for (FightSpeedBoost activeBoost : activeBoosts) {
            total *= activeBoost.getBoostMul();
        }

        if (SubscriptionSystem.isActive(Subscription.FIGHTING_PASS)) {
            total *= SubscriptionsData.get().getFightingSubscriptionData().getFightSpeedMul();
        }

        return total;
    }

    private float getBaseProgressionSpeedMul() {
        SaveData saveData = API.get(SaveData.class);
        // Without save data the progression multiplier falls back to 1.
        if (saveData == null || saveData.get() == null) {
            return 1f;
        }

        int globalEncounter = Math.max(0, LiveFightSystem.getGlobalEncounterIndex());
        if (globalEncounter <= BASE_PROGRESSION_SPEED_MUL_CHANGE_START) {
            return BASE_PROGRESSION_SPEED_MUL_START;
        }
        if (globalEncounter >= BASE_PROGRESSION_SPEED_MUL_CHANGE_END) {
            return BASE_PROGRESSION_SPEED_MUL_END;
        }

        // Example: encounter 19 gives alpha (19 - 15) / 8 = 0.5, halfway between the start and end
        // values.
        float alpha = (globalEncounter - BASE_PROGRESSION_SPEED_MUL_CHANGE_START)
                / (float) (BASE_PROGRESSION_SPEED_MUL_CHANGE_END - BASE_PROGRESSION_SPEED_MUL_CHANGE_START);
        return MathUtils.lerp(BASE_PROGRESSION_SPEED_MUL_START, BASE_PROGRESSION_SPEED_MUL_END, MathUtils.clamp(alpha, 0f, 1f));
    }

    private FightSpeedBoost findBoost(String key) {
        for (FightSpeedBoost activeBoost : activeBoosts) {
            if (key.equals(activeBoost.getKey())) {
                return activeBoost;
            }
        }
        return null;
    }

}
