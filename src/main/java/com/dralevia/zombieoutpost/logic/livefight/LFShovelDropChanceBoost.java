/*
 * Holds a shovels-per-kill rate split into a guaranteed whole count and a fractional chance of one
 * extra shovel; set derives both parts, while clear zeroes everything except the share.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;

public class LFShovelDropChanceBoost {
    private float afkShare;
    private float boostedShovelsPerHour;
    private float shovelsPerKill;
    private int guaranteedShovelsPerKill;
    private float extraShovelChance;

    public float getAfkShare() {
        return afkShare;
    }

    public float getBoostedShovelsPerHour() {
        return boostedShovelsPerHour;
    }

    public float getShovelsPerKill() {
        return shovelsPerKill;
    }

    public int getGuaranteedShovelsPerKill() {
        return guaranteedShovelsPerKill;
    }

    public float getExtraShovelChance() {
        return extraShovelChance;
    }

    public void clear(float afkShare) {
        this.afkShare = Math.max(0f, afkShare);
        boostedShovelsPerHour = 0f;
        shovelsPerKill = 0f;
        guaranteedShovelsPerKill = 0;
        extraShovelChance = 0f;
    }

    public void set(float afkShare, float boostedShovelsPerHour, float shovelsPerKill) {
        // Negative inputs are floored at zero, so the derived count and chance are never negative.
        this.afkShare = Math.max(0f, afkShare);
        this.boostedShovelsPerHour = Math.max(0f, boostedShovelsPerHour);
        this.shovelsPerKill = Math.max(0f, shovelsPerKill);

        // Example: 2.3 shovels per kill gives 2 guaranteed and a 0.3 chance of a third; 0.4 gives
        // 0 guaranteed and a 0.4 chance.
        guaranteedShovelsPerKill = Math.max(0, (int) Math.floor(this.shovelsPerKill));
        extraShovelChance = MathUtils.clamp(this.shovelsPerKill - guaranteedShovelsPerKill, 0f, 1f);
    }

    /**
     * False after clear, or whenever the per-kill rate is zero.
     */
    public boolean hasAnyDropChance() {
        return guaranteedShovelsPerKill > 0 || extraShovelChance > 0f;
    }
}
