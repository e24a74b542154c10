/*
 * Holds the details reported as "rv_error": placement, placement type, network, error code and
 * error type, each under its own @AppsflierTrackingField key. There is no fire method, so a caller
 * obtains the instance, uses the setters and fires it. Any field the caller leaves unset keeps
 * whatever the instance already held.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;

@AppsFlierEvent(eventName = "rv_error")
public class RVErrorEvent extends Event {

    @AppsflierTrackingField(fieldName = "placement")
    private String placement;

    @AppsflierTrackingField(fieldName = "placement_type")
    private String placementType;

    @AppsflierTrackingField(fieldName = "network")
    private String network;

    @AppsflierTrackingField(fieldName = "error_code")
    private String errorCode;

    @AppsflierTrackingField(fieldName = "error_type")
    private String errorType;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setPlacementType(String placementType) {
        this.placementType = placementType;
    }
}
