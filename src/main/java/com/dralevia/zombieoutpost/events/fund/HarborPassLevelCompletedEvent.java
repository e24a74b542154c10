/*
 * Reports a harbor pass rank gain. One tracker gets it as "fund_level_complete", using the same
 * event and field names as FundLevelCompletedEvent. The other gets it as "progress_bp" with only
 * level and pass id.
 */
package com.dralevia.zombieoutpost.events.fund;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

@AppsFlierEvent(eventName = "progress_bp")
@TrackingEvent(eventName = "fund_level_complete")
public class HarborPassLevelCompletedEvent extends Event {

    @TrackingField(fieldName = "fund_type")
    private String fundType;

    /**
     * The same value feeds fund_level on one tracker and bp_level on the other.
     */
    @TrackingField(fieldName = "fund_level")
    @AppsflierTrackingField(fieldName = "bp_level")
    private int battlePassLevel;

    @TrackingField(fieldName = "max_fund_level")
    private int maxFundLevel;

    @AppsflierTrackingField(fieldName = "bp_id")
    @TrackingField(fieldName = "bp_id")
    private int battlePassId;

    public static void fire(int battlePassId, int currentRank) {
        HarborPassLevelCompletedEvent event = API.get(EventModule.class).obtainFreeEvent(HarborPassLevelCompletedEvent.class);

        // Rank is zero-based, so rank 0 is sent as level 1. The max is shifted the same way,
        // keeping both on one scale.
        event.battlePassLevel = currentRank + 1;
        event.maxFundLevel = FundsManager.getMaxLevel(FundsManager.FundType.HARBOR_PASS) + 1; // user level
        event.battlePassId = battlePassId;
        // Fund type is fixed to HARBOR_PASS's enum name, so listeners can tell these apart from
        // other funds' completions.
        event.fundType = FundsManager.FundType.HARBOR_PASS.name();

        API.get(EventModule.class).fireEvent(event);
    }
}
