/*
 * When the blade shovel is upgraded to level 2 while the tutorial is at step 0, arms the looting
 * system's next-loot rarity override with ELITE and completes the tutorial at step 1.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.events.missions.ShovelUpgradeEndEvent;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;

public class ShovelLevelThreeLegendaryLootTutorial extends AbstractTutorial {

    @Override
    protected String getName() {
        return "shovel_level_three_legendary_loot_tutorial";
    }

    @EventHandler
    public void onShovelUpgradeEnd(ShovelUpgradeEndEvent event) {
        // After step 1, later upgrades are ignored, so the override is armed once per run of this
        // tutorial.
        if(getStep() != 0) return;

        // The constant's name is compared against the event type, so a null type is simply
        // rejected.
        if(!MissionsManager.ShovelType.BLADE.getName().equals(event.getType())) {
            return;
        }

        if(event.getBladeLevel() != TARGET_SHOVEL_LEVEL) {
            return;
        }

        LootingSystem lootingSystem = API.get(LootingSystem.class);
        lootingSystem.armNextLootRarityOverride(LEGENDARY_LOOT_RARITY);

        setStep(1);
    }

    @Override
    protected void evaluate() {

    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }

    /**
     * Blade level that triggers the override.
     */
    private static final int TARGET_SHOVEL_LEVEL = 2;
    /**
     * Rarity passed to the override.
     */
    private static final MilitaryRarity LEGENDARY_LOOT_RARITY = MilitaryRarity.ELITE;
}
