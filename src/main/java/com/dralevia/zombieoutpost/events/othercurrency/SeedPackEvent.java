/*
 * Currency event whose tracking records are named seed_pack by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "seed_pack")
public class SeedPackEvent extends OtherCurrencyEvent {
}
