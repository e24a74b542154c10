/*
 * Currency event whose tracking records are named black_voucher by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "black_voucher")
public class BlackVoucherEvent extends OtherCurrencyEvent {
}
