/*
 * Takes a pooled event from EventModule, fills in placement, placement type, error code, error
 * type and network, then fires it. Each field carries its own export name for annotation-driven
 * reporting.
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

@AppsFlierEvent(eventName = "it_error")
public class ItErrorEvent extends Event {
    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "error_code")
    private String errorCode;

    @AppsflierTrackingField(fieldName = "error_type")
    private String errorType;

    @AppsflierTrackingField(fieldName = "network")
    private String network;

    /**
     * The parameters put errorType before errorCode, unlike the field order; each value is still
     * assigned to its matching field below.
     */
    public static void fire(String placement, String placementType, String errorType, String errorCode, String network) {
        EventModule eventModule = API.get(EventModule.class);
        ItErrorEvent itErrorEvent = eventModule.obtainFreeEvent(ItErrorEvent.class);
        itErrorEvent.placement = placement;
        itErrorEvent.placementType = placementType;
        itErrorEvent.errorCode = errorCode;
        itErrorEvent.errorType = errorType;
        itErrorEvent.network = network;
        eventModule.fireEvent(itErrorEvent);
    }
}
