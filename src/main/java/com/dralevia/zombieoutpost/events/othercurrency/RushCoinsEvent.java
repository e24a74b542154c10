/*
 * Currency event whose tracking records are named rush_coin by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "rush_coin")
public class RushCoinsEvent extends OtherCurrencyEvent {
}
