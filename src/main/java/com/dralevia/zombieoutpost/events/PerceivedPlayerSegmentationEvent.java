/*
 * Sends the player's perceived segment as an event named perceived_player_segmentation through
 * @AppsFlierEvent, with the value under player_type.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;

@AppsFlierEvent(eventName = "perceived_player_segmentation")
public class PerceivedPlayerSegmentationEvent extends Event {

    @AppsflierTrackingField( fieldName = "player_type")
    private String playerType;


    /**
     * Uses one module lookup for both obtaining and firing; playerType is stored as given, null or
     * empty included, with no validation.
     */
    public static void fire(String playerType){
        EventModule module = API.get(EventModule.class);
        PerceivedPlayerSegmentationEvent event = module.obtainFreeEvent(PerceivedPlayerSegmentationEvent.class);
        event.playerType = playerType;
        module.fireEvent(event);
    }
}
