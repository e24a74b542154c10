/*
 * Carries a push name, a push type and a login flag; fire fills a separately obtained pooled
 * PushEvent rather than this instance, and fires that one.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

@AppsFlierEvent(eventName = "push")
public class PushEvent extends Event{

    private boolean login;

    private String pushName;
    private String pushType;


    /**
     * Private and bound to an instance, so only code inside this class can call it.
     */
    private void fire(String pushName,String pushType, boolean login) {
        EventModule eventModule = API.get(EventModule.class);
        PushEvent pushEvent = eventModule.obtainFreeEvent(PushEvent.class);
        pushEvent.pushName = pushName;
        pushEvent.pushType = pushType;
        pushEvent.login = login;

        eventModule.fireEvent(pushEvent);
    }


    public static void checkAndFire() {
    }
}
