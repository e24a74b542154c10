/*
 * Currency event whose tracking records are named tactical_ticket by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "tactical_ticket")
public class TacticalVoucherEvent extends OtherCurrencyEvent {
}
