/*
 * Tracking event for a league move within a season. fire copies the season and both league
 * numbers, then derives the type label by comparing the two leagues. No setters are declared, so
 * fire is the only way these fields are filled.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "league_change")
public class ArenaLeagueChangeEvent extends Event {

    @TrackingField(fieldName = "season_id")
    private String seasonId;

    @TrackingField(fieldName = "league_from")
    private int leagueFrom;

    @TrackingField(fieldName = "league_to")
    private int leagueTo;

    @TrackingField(fieldName = "type")
    private String type;




    public static void fire(String seasonId, int leagFrom, int leagTo) {
        ArenaLeagueChangeEvent event = API.get(EventModule.class).obtainFreeEvent(ArenaLeagueChangeEvent.class);
        event.seasonId = seasonId;
        event.leagueFrom = leagFrom;
        event.leagueTo = leagTo;
        // Only a strictly higher target counts as an upgrade. For example, 2 to 5 gives upgrade, 5
        // to 2 gives downgrade, and 3 to 3 also gives downgrade.
        event.type = leagTo > leagFrom ? "upgrade" : "downgrade";
        API.get(EventModule.class).fireEvent(event);
    }
}
