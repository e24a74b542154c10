/*
 * Currency event whose tracking records are named rewind_ticket by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "rewind_ticket")
public class RewindTicketEvent extends OtherCurrencyEvent {
}
