/*
 * Currency event whose tracking records are named barn_key by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "barn_key")
public class BarnKeyEvent extends OtherCurrencyEvent {
}
