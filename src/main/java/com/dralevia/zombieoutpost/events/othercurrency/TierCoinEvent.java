/*
 * Currency event whose tracking records are named tier_coin by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "tier_coin")
public class TierCoinEvent extends OtherCurrencyEvent {
}
