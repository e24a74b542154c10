/*
 * Currency event whose tracking records are named arena_tooth by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "arena_tooth")
public class ToothEvent extends OtherCurrencyEvent {
}
