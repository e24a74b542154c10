/*
 * Poolable settings for an auto-loot filter: a minimum rarity, the wanted stats, shovels used per
 * dig, and whether only items stronger than the equipped gear should pass.
 */
package com.dralevia.zombieoutpost.logic.missions;

import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;

import lombok.Data;

@Data
public class AutoLootData implements Pool.Poolable {

    private MilitaryRarity militaryRarity;
    private ObjectSet<MStat> stats = new ObjectSet<>();

    private int numShovelsUsedAtOnce = 1;

    private boolean betterItemInterrupt;

    /**
     * Restores the field initializers' defaults, so a reused pooled instance behaves like a new
     * one.
     */
    @Override
    public void reset() {
        militaryRarity = null;
        stats.clear();
        numShovelsUsedAtOnce = 1;
        betterItemInterrupt = false;
    }
}
