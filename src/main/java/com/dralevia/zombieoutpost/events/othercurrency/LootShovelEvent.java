/*
 * Currency event whose tracking records are named loot_shovel by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "loot_shovel")
public class LootShovelEvent extends OtherCurrencyEvent {
}
