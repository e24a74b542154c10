/*
 * Currency event whose tracking records are named rescue_skip_voucher by its annotation tag.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "rescue_skip_voucher")
public class RescueSkipCurrencyEvent extends OtherCurrencyEvent {
}
