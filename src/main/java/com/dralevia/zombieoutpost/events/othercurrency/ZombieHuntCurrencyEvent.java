/*
 * Currency event whose tracking records are named metro_key by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "metro_key")
public class ZombieHuntCurrencyEvent extends OtherCurrencyEvent {
}
