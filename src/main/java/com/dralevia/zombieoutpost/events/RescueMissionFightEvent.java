/*
 * Reports one rescue mission fight to the rescue_mission tracker event, built on
 * MissionGenericEvent: the hero id, the result name and the monster indexes are set, then the base
 * is configured and the event fired.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

@TrackingEvent(eventName = "rescue_mission")
public class RescueMissionFightEvent extends MissionGenericEvent {

    @AppsflierTrackingField(fieldName = "status")
    @TrackingField(fieldName = "status")
    private String status;
    @AppsflierTrackingField(fieldName = "character_id")
    @TrackingField(fieldName = "character_id")
    private String character;
    @AppsflierTrackingField(fieldName = "monster_global_index")
    @TrackingField(fieldName = "monster_global_index")
    private int globalIndex;

    @AppsflierTrackingField(fieldName = "monster_level_index")
    @TrackingField(fieldName = "monster_level_index")
    private int levelIndex;

    public static void fire(FightSimResult.FightResult result, String heroId, int globalIndex, int levelIndex) {
        EventModule eventModule = API.get(EventModule.class);
        RescueMissionFightEvent rescueMissionFightEvent = eventModule.obtainFreeEvent(RescueMissionFightEvent.class);

        rescueMissionFightEvent.character = heroId;
        // The enum constant name becomes the status text, so WIN sends "WIN".
        rescueMissionFightEvent.status = result.name();
        // On a win the indexes are sent as given; any other result adds one, so a non-win at
        // globalIndex 4 and levelIndex 2 reports 5 and 3.
        rescueMissionFightEvent.globalIndex =  FightSimResult.FightResult.WIN.equals(result)? globalIndex: globalIndex + 1;
        rescueMissionFightEvent.levelIndex =  FightSimResult.FightResult.WIN.equals(result)? levelIndex: levelIndex + 1;

        // configure runs after the fight fields are set and before fireEvent, so whatever it fills
        // is part of the fired event.
        rescueMissionFightEvent.configure();

        eventModule.fireEvent(rescueMissionFightEvent);
    }
}
