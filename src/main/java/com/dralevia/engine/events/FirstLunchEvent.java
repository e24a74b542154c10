/*
 * Carries no data; fire takes a free instance from EventModule's pool and passes it straight to
 * fireEvent.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

public class FirstLunchEvent extends Event{


    public static void fire(){
        FirstLunchEvent firstLunchEvent = API.get(EventModule.class).obtainFreeEvent(FirstLunchEvent.class);
        API.get(EventModule.class).fireEvent(firstLunchEvent);
    }
}
