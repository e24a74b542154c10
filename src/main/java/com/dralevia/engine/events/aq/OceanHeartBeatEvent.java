/*
 * Declares the "heart_beat" @OceanEvent, adding nothing to BaseOceanEvent.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.OceanEvent;

@OceanEvent(eventName = "heart_beat")
public class OceanHeartBeatEvent extends BaseOceanEvent {
}
