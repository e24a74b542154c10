/*
 * Currency event whose tracking records are named arena_golden_tooth by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "arena_golden_tooth")
public class GoldenToothEvent extends OtherCurrencyEvent {
}
