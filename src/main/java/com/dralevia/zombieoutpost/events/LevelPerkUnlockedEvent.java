/*
 * Tracking event "special_upgrade" fired when a level perk is unlocked. It looks up the perk in
 * the current level data and records its name, its index, and whether its type is RESCUE.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.game.GameData;

@TrackingEvent(eventName = "special_upgrade")
public class LevelPerkUnlockedEvent extends Event {

    @TrackingField(fieldName = "perk_name")
    private String perkName;

    @TrackingField(fieldName = "n_upgrade")
    private int index;

    @TrackingField(fieldName = "is_rescue")
    private boolean isRescue;

    public String getPerkName() {
        return perkName;
    }

    public static void fire(String perkName) {
        LevelPerkUnlockedEvent event = API.get(EventModule.class).obtainFreeEvent(LevelPerkUnlockedEvent.class);

        // With no current level, the method returns before firing, so nothing is tracked.
        LevelData levelData = API.get(GameData.class).getCurrentLevelData();

        if(levelData == null) {
            return;
        }

        LevelPerkData levelPerkData = levelData.getPerkData(perkName);

        event.perkName = perkName;
        // The index comes from the level's perk data, so perkName must exist in the current level.
        event.index = levelPerkData.getIndex();
        // Calling equals on the constant gives false, not an error, when the perk type is null.
        event.isRescue = LevelPerkData.PerkType.RESCUE.equals(levelPerkData.getPerkType());

        API.get(EventModule.class).fireEvent(event);
    }
}
