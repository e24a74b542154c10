/*
 * Reports a harbor pass tier purchase as "bp_purchased" to both trackers, with every field sent
 * under the same name to each. fire fills tier, level, purchase count and pass id on an instance
 * from the event module, then dispatches it.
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

import java.util.Locale;

@AppsFlierEvent(eventName = "bp_purchased")
@TrackingEvent(eventName = "bp_purchased")
public class HarborPassPurchasesEvent extends Event {

    @AppsflierTrackingField(fieldName = "tier_type")
    @TrackingField(fieldName = "tier_type")
    private String tierType;

    @AppsflierTrackingField(fieldName = "bp_level")
    @TrackingField(fieldName = "bp_level")
    private int battlePassLevel;

    @AppsflierTrackingField(fieldName = "purchases_count")
    @TrackingField(fieldName = "purchases_count")
    private int purchasesCount;

    @AppsflierTrackingField(fieldName = "bp_id")
    @TrackingField(fieldName = "bp_id")
    private int battlePassId;

    public static void fire(FundsGameData.RewardColumn rewardColumn, int levelId, int battlePassId, int purchasesCount) {
        HarborPassPurchasesEvent harborPassPurchasesEvent = API.get(EventModule.class).obtainFreeEvent(HarborPassPurchasesEvent.class);

        // Lowercasing with the English locale keeps the tier text the same on every device locale;
        // the source is the enum constant's name.
        harborPassPurchasesEvent.tierType = rewardColumn.name().toLowerCase(Locale.ENGLISH);
        // levelId is treated as zero-based, so 0 is sent as bp_level 1. purchasesCount and
        // battlePassId pass through unchanged.
        harborPassPurchasesEvent.battlePassLevel = levelId + 1;
        harborPassPurchasesEvent.purchasesCount = purchasesCount;
        harborPassPurchasesEvent.battlePassId = battlePassId;

        API.get(EventModule.class).fireEvent(harborPassPurchasesEvent);
    }


}
