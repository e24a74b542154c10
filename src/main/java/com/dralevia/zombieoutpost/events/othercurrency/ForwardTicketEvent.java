/*
 * Currency event whose tracking records are named forward_ticket by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "forward_ticket")
public class ForwardTicketEvent extends OtherCurrencyEvent {
}
