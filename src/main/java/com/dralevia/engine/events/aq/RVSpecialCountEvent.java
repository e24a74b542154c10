/*
 * Fires "rv_10_d0" or "rv_20_d0" when the count is 10 or 20 and the saved gameplayTime is at most
 * 86400 (60 * 60 * 24). RVCountEvent.checkAndQuickFire passes every count here first.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;

@AppsFlierEvent(eventName = "rv_special_count_event")
@FirebaseEvent(eventName = "rv_special_count_event")
public class RVSpecialCountEvent extends Event {

    private int count;

    public static void checkAndQuickFire(int count) {

        ASaveData ASaveData = API.get(ASaveData.class);
        APlayerData APlayerData = ASaveData.get();
        int gameplayTime = APlayerData.gameplayTime;

        if(gameplayTime > 60 * 60 * 24) {
            return;
        }

        // No sent flag guards these, so passing 10 twice while still under the limit fires twice.
        if(count == 10 || count == 20) {
            EventModule eventModule = API.get(EventModule.class);

            RVSpecialCountEvent event = eventModule.obtainFreeEvent(RVSpecialCountEvent.class);

            event.count = count;

            eventModule.fireEvent(event);
        }

    }

    /**
     * A count of 10 gives "rv_10_d0".
     */
    @Override
    public String overrideEventName() {
        return "rv_" + count + "_d0";
    }
}
