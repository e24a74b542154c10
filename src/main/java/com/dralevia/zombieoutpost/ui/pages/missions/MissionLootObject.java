/*
 * A 2D, unnamed mission world entity built from the "m-loot-item1" prefab in a LootWorld.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.dralevia.zombieoutpost.logic.worlds.LootWorld;

public class MissionLootObject extends MissionWorldEntity {
    public MissionLootObject(LootWorld missionWorld) {
        super(missionWorld, true, null);
    }

    @Override
    protected String getPrefabName() {
        return "m-loot-item1";
    }
}
