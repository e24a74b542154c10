/*
 * Currency event whose tracking records are named library_key by its annotation.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;

@TrackingEvent(eventName = "library_key")
public class LibraryKeyEvent extends OtherCurrencyEvent {
}
