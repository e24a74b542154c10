/*
 * Reports the device RAM amount as "ram", under the key "ram_amount". fire reads the amount from
 * PlatformUtils' Misc().getRAM, prints it to standard error and fires the event. EventModule is
 * looked up through API.get twice, once to obtain the instance and once to fire it.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;

@AppsFlierEvent(eventName = "ram")
public class RAMEvent extends Event {

    @AppsflierTrackingField(fieldName = "ram_amount")
    private int ramAmount;

    public static void fire() {
        RAMEvent event = API.get(EventModule.class).obtainFreeEvent(RAMEvent.class);

        event.ramAmount = API.get(PlatformUtils.class).Misc().getRAM();

        System.err.println("RAM AMOUNT: " + event.ramAmount);

        API.get(EventModule.class).fireEvent(event);

    }
}
