/*
 * Event tracked under the name ad_ticket that adds nothing to OtherCurrencyEvent.
 */
package com.dralevia.engine.events;

@TrackingEvent(eventName = "ad_ticket")
public class AdTicketEvent extends OtherCurrencyEvent {

}
