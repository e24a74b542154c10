/*
 * Currency event whose tracking records are named fame_points by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "fame_points")
public class FamePointsEvent extends OtherCurrencyEvent {
}
