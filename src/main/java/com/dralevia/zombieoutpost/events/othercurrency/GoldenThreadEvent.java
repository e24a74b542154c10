/*
 * Currency event whose tracking records are named golden_thread by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "golden_thread")
public class GoldenThreadEvent extends OtherCurrencyEvent {
}
