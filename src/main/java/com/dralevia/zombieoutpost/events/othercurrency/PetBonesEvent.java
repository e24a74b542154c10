/*
 * Currency event whose tracking records are named pet_bones by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "pet_bones")
public class PetBonesEvent extends OtherCurrencyEvent {
}
