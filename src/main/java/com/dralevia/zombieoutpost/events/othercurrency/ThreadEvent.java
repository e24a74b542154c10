/*
 * Currency event whose tracking records are named thread by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "thread")
public class ThreadEvent extends OtherCurrencyEvent {
}
