/*
 * Currency event whose tracking records are named pet_ticket by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "pet_ticket")
public class PetVoucherEvent extends OtherCurrencyEvent {
}
