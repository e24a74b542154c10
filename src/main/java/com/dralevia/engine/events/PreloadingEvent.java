/*
 * Sends each preloading state at most once per game version and keeps the sent states in persisted
 * analytics data. Does nothing when no save data exists. On a version change it records the new
 * version, empties the sent set and forces a save before checking the state.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.PersistedAnalyticsData;

@TrackingEvent(eventName = "preloading")
public class PreloadingEvent extends Event {

    @TrackingField(fieldName = "state")
    private String state;

    public static void fire(String _state) {
        if(API.get(ASaveData.class) == null) return;
        if(API.get(ASaveData.class).get() == null) return;
        PersistedAnalyticsData preloadingData = API.get(ASaveData.class).get().persistedAnalyticsData;

        ObjectSet<String> events = preloadingData.preloadingEvents;
        String sendVersion = preloadingData.lastPreloadingSendVersion;
        // each preloading state is sent once per game version
        if(!EngineGlobal.getVersion().equals(sendVersion)) {
            preloadingData.lastPreloadingSendVersion = EngineGlobal.getVersion();
            events.clear();
            API.get(ASaveData.class).forceSave();
        }

        // A state already sent under this version is dropped; e.g. firing the same state twice in
        // one version sends only one event.
        if(!events.contains(_state)) {
            events.add(_state);

            EventModule eventModule = API.get(EventModule.class);
            PreloadingEvent preloadingEvent = eventModule.obtainFreeEvent(PreloadingEvent.class);
            preloadingEvent.state = _state;
            eventModule.fireEvent(preloadingEvent);
        }
    }

}
