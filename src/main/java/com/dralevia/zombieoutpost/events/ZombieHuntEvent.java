/*
 * Reports a zombie hunt fight outcome to AppsFlier as "missions" and to general tracking as
 * "zombie_hunt". fire() records the result's enum name as the status, derives the monster number
 * from the level, runs the inherited configure(), and then fires the event.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;

@AppsFlierEvent(eventName = "missions")
@TrackingEvent(eventName = "zombie_hunt")
public class ZombieHuntEvent extends MissionGenericEvent {


    @AppsflierTrackingField(fieldName = "status")
    @TrackingField(fieldName = "status")
    private String status;

    @AppsflierTrackingField(fieldName = "monster_number")
    @TrackingField(fieldName = "monster_number")
    private int monsterNumber;

    public static void fire(FightSimResult.FightResult fightResult, int level) {
        EventModule eventModule = API.get(EventModule.class);
        ZombieHuntEvent event = eventModule.obtainFreeEvent(ZombieHuntEvent.class);

        event.status = fightResult.name();
        // A win reports the given level and any other result reports the next one, so level 5
        // gives 5 on WIN and 6 otherwise.
        event.monsterNumber = FightSimResult.FightResult.WIN.equals(fightResult) ? level : level + 1;

        event.configure();

        eventModule.fireEvent(event);
    }




}
