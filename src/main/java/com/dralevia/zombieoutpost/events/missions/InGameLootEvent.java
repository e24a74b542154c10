/*
 * Reports a loot action to listeners. The shovel count and optional rarity come from the caller,
 * while the auto-loot flag is read from LootingSystem at the moment of firing.
 */
package com.dralevia.zombieoutpost.events.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.data.rarity.MilitaryRarity;
import com.dralevia.zombieoutpost.logic.loot.LootingSystem;

import java.util.Locale;

public class InGameLootEvent extends Event {

    private int shovelsAmount;
    private boolean isAutoLoot;
    private String rarity;

    public int getShovelsAmount() {
        return shovelsAmount;
    }

    public boolean isAutoLoot() {
        return isAutoLoot;
    }

    public String getRarity() {
        return rarity;
    }

    public static void fire(int shovelsAmount) {
        // Shorthand for a loot with no rarity; getRarity() then returns null.
        fire(shovelsAmount, null);
    }

    public static void fire(int shovelsAmount, MilitaryRarity rarity) {
        final EventModule eventModule = API.get(EventModule.class);
        final InGameLootEvent event = eventModule.obtainFreeEvent(InGameLootEvent.class);
        event.shovelsAmount = shovelsAmount;
        LootingSystem lootingSystem = API.get(LootingSystem.class);
        event.isAutoLoot = lootingSystem.isAutoLooting();
        event.rarity = rarity == null ? null : rarity.name().toLowerCase(Locale.ENGLISH);
        eventModule.fireEvent(event);
    }
}
