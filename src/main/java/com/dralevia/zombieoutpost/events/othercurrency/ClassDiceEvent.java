/*
 * Currency event whose tracking records are named class_dice by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "class_dice")
public class ClassDiceEvent extends OtherCurrencyEvent {
}
