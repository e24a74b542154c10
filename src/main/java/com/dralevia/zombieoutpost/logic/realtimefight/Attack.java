/*
 * A pooled record of one attack in flight. The simulator fills in the source, target, travel
 * duration and burst size, then advances timer on each tick. shotsAmount counts shots started and
 * hitsDelivered counts hits landed; once hitsDelivered reaches hitsAmount the attack goes back to
 * the pool. reset restores the field defaults so a reused instance carries nothing over from its
 * last attack.
 */
package com.dralevia.zombieoutpost.logic.realtimefight;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;

public class Attack implements Pool.Poolable {

    /**
     * Seconds since the attack was created, checked against the shot and hit schedules.
     */
    public float timer;

    /**
     * Seconds from the first shot to the first hit, which is projectile travel time or melee
     * duration.
     */
    public float duration;

    public LiveFighter target;

    public LiveFighter source;

    /**
     * Burst size. Melee attacks keep the default of 1; ranged attacks take it from the gun.
     */
    public int hitsAmount = 1;

    /**
     * Shot n, counting from zero, starts once timer reaches n times the gun rpm.
     */
    public int shotsAmount;

    public int hitsDelivered;

    public boolean isCombo;

    public boolean isCrit;

    /**
     * Rolled when the attack is created; a dodged attack still travels but deals no damage.
     */
    public boolean isDodge;

    /**
     * Only shots with an index below this raise onAttackStart. MAX_VALUE lets every shot raise it.
     */
    public int shootEffectLimit = Integer.MAX_VALUE;

    public AttackType attackType;

    public float autoShootTimer;


    public float getTimer() {
        return timer;
    }

    public float getDuration() {
        return duration;
    }

    public boolean isCombo() {
        return isCombo;
    }

    public boolean isDodge() {
        return isDodge;
    }

    public boolean isCrit() {
        return isCrit;
    }

    public int getShootEffectLimit() {
        return shootEffectLimit;
    }

    public AttackType getAttackType() {
        return attackType;
    }

    public LiveFighter getSource() {
        return source;
    }

    public LiveFighter getTarget() {
        return target;
    }

    public float getAutoShootTimer() {
        return autoShootTimer;
    }

    public int getHitsAmount() {
        return hitsAmount;
    }

    public int getShotsAmount() {
        return shotsAmount;
    }

    public int getHitsDelivered() {
        return hitsDelivered;
    }

    /**
     * These values match the field initializers, so a pooled instance behaves like a new one.
     */
    @Override
    public void reset() {
        timer = 0f;
        duration = 0f;
        isCombo = false;
        isCrit = false;
        isDodge = false;
        attackType = null;
        source = null;
        target = null;
        shootEffectLimit = Integer.MAX_VALUE;
        hitsAmount = 1;
        autoShootTimer = 0f;
        shotsAmount = 0;
        hitsDelivered = 0;
    }

    public enum AttackType {
        RANGED,
        MELEE,
    }
}
