/*
 * Reports completion of a fund level as "fund_level_complete", leaving out the harbor pass, which
 * has its own event class in this package under the same name. Levels arrive zero-based and are
 * sent one-based.
 */
package com.dralevia.zombieoutpost.events.fund;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

@TrackingEvent(eventName = "fund_level_complete")
public class FundLevelCompletedEvent extends Event {

    @TrackingField(fieldName = "fund_type")
    private String fundType;

    @TrackingField(fieldName = "fund_level")
    private int fundLevel;

    @TrackingField(fieldName = "max_fund_level")
    private int maxFundLevel;

    public static void fire(FundsManager.FundType fundType, int level) {
        // Returning before obtainFreeEvent means no event instance is taken for the excluded
        // harbor pass type.
        if(FundsManager.FundType.HARBOR_PASS.equals(fundType)) {
            return;
        }

        FundLevelCompletedEvent fundLevelCompletedEvent = API.get(EventModule.class).obtainFreeEvent(FundLevelCompletedEvent.class);

        // Level index 0 becomes 1, and a max index of 9 is sent as 10, so both values count from
        // one.
        fundLevelCompletedEvent.fundLevel = level + 1;
        fundLevelCompletedEvent.maxFundLevel = FundsManager.getMaxLevel(fundType) + 1; // user level
        fundLevelCompletedEvent.fundType = fundType.name();

        API.get(EventModule.class).fireEvent(fundLevelCompletedEvent);
    }

}
