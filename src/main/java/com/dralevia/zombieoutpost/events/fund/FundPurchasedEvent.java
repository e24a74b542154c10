/*
 * Reports a fund tier purchase as "fund_purchased" to both trackers with the fund type, tier
 * column and level. Harbor pass purchases are excluded; HarborPassPurchasesEvent in this package
 * sends them as "bp_purchased".
 */
package com.dralevia.zombieoutpost.events.fund;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.AppsFlierEvent;
import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

import java.util.Locale;

@AppsFlierEvent(eventName = "fund_purchased")
@TrackingEvent(eventName = "fund_purchased")
public class FundPurchasedEvent extends Event {

    @AppsflierTrackingField(fieldName = "fund_type")
    @TrackingField(fieldName = "fund_type")
    private String fundType;

    @AppsflierTrackingField(fieldName = "tier_type")
    @TrackingField(fieldName = "tier_type")
    private String tierType;

    @AppsflierTrackingField(fieldName = "fund_level")
    @TrackingField(fieldName = "fund_level")
    private int fundLevel;

    public static void fire(FundsManager.FundType fundType, FundsGameData.RewardColumn rewardColumn, int levelIndex) {
        // Returning before obtainFreeEvent means no event instance is taken for the excluded
        // harbor pass type.
        if(FundsManager.FundType.HARBOR_PASS.equals(fundType)) {
            return;
        }

        FundPurchasedEvent fundPurchasedEvent = API.get(EventModule.class).obtainFreeEvent(FundPurchasedEvent.class);

        fundPurchasedEvent.fundType = fundType.name();
        fundPurchasedEvent.tierType = rewardColumn.name().toLowerCase(Locale.ENGLISH);
        // Level index counts from zero, so index 4 is sent as 5.
        fundPurchasedEvent.fundLevel = levelIndex + 1;

        API.get(EventModule.class).fireEvent(fundPurchasedEvent);
    }


}
