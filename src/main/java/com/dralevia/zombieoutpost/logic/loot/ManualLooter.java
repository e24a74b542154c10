/*
 * Performs one timed manual loot. Once the timer reaches the looting system's duration, it spends
 * a single shovel, rolls one gear item into the loot queue and stops looting. With fewer than one
 * shovel, or when the spend fails, it stops without rolling.
 */
package com.dralevia.zombieoutpost.logic.loot;

import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

public class ManualLooter implements ILooter {

    private final LootingSystem context;

    public ManualLooter(LootingSystem context) {
        this.context = context;
    }

    private float lootTimer;

    @Override
    public float getTimer() {
        return lootTimer;
    }

    public void resetAndStartOver() {
        lootTimer = 0f;
    }

    @Override
    public void update(float delta) {
        lootTimer += delta;
        // Unlike automatic looting, the rolled item is neither filtered nor checked against queue
        // capacity.
        if (lootTimer >= context.getLootDurationSeconds()) {
            onLootTimerCompleted();
            lootTimer = 0f;
        }
    }

    private void onLootTimerCompleted() {
        if (CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL) < 1) {
            context.stopLoot();
            return;
        }

        context.consumeShovel(1, () -> {
            final MilitaryGear gear = context.rollGear();
            context.addGearToLootQueue(gear);
            // Looting stops right after the single item, so each manual run yields at most one
            // gear.
            context.stopLoot();
        }, context::stopLoot);
    }
}
