/*
 * Currency event whose tracking records are named graveyard_key by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "graveyard_key")
public class GraveyardKeyEvent extends OtherCurrencyEvent {
}
