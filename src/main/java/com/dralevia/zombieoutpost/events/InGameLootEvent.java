/*
 * Event fired for an in-game loot action. It records the action taken and the shovel amount. It
 * also records whether the AutoLootSystem was active when the event fired.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.logic.missions.AutoLootSystem;

public class InGameLootEvent extends Event {

    private LootAction lootAction;
    private int shovelsAmount;
    private boolean isAutoLoot;

    public LootAction getLootAction() {
        return lootAction;
    }

    public int getShovelsAmount() {
        return shovelsAmount;
    }

    public boolean isAutoLoot() {
        return isAutoLoot;
    }

    public static void fire(LootAction lootAction, int shovelsAmount) {
        EventModule eventModule = API.get(EventModule.class);
        InGameLootEvent event = eventModule.obtainFreeEvent(InGameLootEvent.class);
        event.lootAction = lootAction;
        event.shovelsAmount = shovelsAmount;
        // The auto-loot flag is read at fire time, so it shows the state at the moment of the
        // loot, not any later state.
        event.isAutoLoot = API.get(AutoLootSystem.class).isActive();
        eventModule.fireEvent(event);
    }

    /**
     * DROP, EQUIP and NOT_FOUND are the loot outcomes this event can report.
     */
    public enum LootAction{
        DROP, EQUIP, NOT_FOUND
    }
}
