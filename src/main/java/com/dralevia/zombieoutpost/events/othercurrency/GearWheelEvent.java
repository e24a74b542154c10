/*
 * Tracks gear wheel spends tagged with a part id and reports no balance value.
 */
package com.dralevia.zombieoutpost.events.othercurrency;

import com.dralevia.engine.events.OtherCurrencyEvent;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "gear_wheel")
public class GearWheelEvent extends OtherCurrencyEvent {

    @TrackingField(fieldName = "part_id")
    private String partId = "";

    public void fire(String partId, String category, String subcategory, String reason) {
        // The id is set before the base call so the part_id field is filled when the sink is
        // recorded.
        this.partId = partId;

        super.fireSinkWithoutBalance(category, subcategory, reason);
    }
}
