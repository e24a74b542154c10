/*
 * Reports the push-notification dialog under two annotations, "dialog_push" for @AppsFlierEvent
 * and "notification_allow" for @TrackingEvent. fire obtains an instance from EventModule, stores
 * the status and fires it.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@AppsFlierEvent(eventName = "dialog_push")
@TrackingEvent(eventName = "notification_allow")
public class PushNotificationDialogEvent extends Event {

    /**
     * The same string goes out as "status" under the first annotation and as "action" under the
     * second.
     */
    @AppsflierTrackingField(fieldName = "status")
    @TrackingField(fieldName = "action")
    private String status;

    public static void fire(String status) {
        EventModule eventModule = API.get(EventModule.class);
        PushNotificationDialogEvent pushNotificationDialogEvent = eventModule.obtainFreeEvent(PushNotificationDialogEvent.class);
        pushNotificationDialogEvent.status = status;
        eventModule.fireEvent(pushNotificationDialogEvent);
    }


}
