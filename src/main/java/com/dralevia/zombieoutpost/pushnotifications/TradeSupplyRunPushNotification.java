/*
 * Notification for the end of a supply run that is in progress, with the run's remaining seconds
 * as the delay. update reschedules with that delay, or cancels when it comes out as 0.
 */
package com.dralevia.zombieoutpost.pushnotifications;

import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pushnotifications.APushNotification;
import com.dralevia.engine.pushnotifications.APushNotificationHandler;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.RoadmapAfkData;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;

public class TradeSupplyRunPushNotification extends APushNotification {

    public TradeSupplyRunPushNotification() {
        super(
            "TRADE_SUPPLY_RUN_READY",
            "trade_supply_run_ready",
            22,
            I18NKeys.NOTIF_SUPPLY_RUN_TITLE.getKey(),
            I18NKeys.NOTIF_SUPPLY_RUN_DESC.getKey(),
            false,
            I18NKeys.NOTIF_SUPPLY_RUN_DESC.getKey()
        );
    }

    @Override
    public int getDelayInSeconds() {
        TradeAfkManager tradeAfkManager = API.get(TradeAfkManager.class);
        if (tradeAfkManager == null) return 0;

        // State and remaining time come from refreshRoadmapCardData on every call, so the delay
        // reflects the latest run data.
        RoadmapAfkData roadmapAfkData = tradeAfkManager.refreshRoadmapCardData();
        if (roadmapAfkData.getRoadmapBlockedRunState() != RoadmapBlockedRunState.IN_PROGRESS) return 0;

        // Negative remaining time is clamped to 0, which update answers with cancel().
        return Math.max(0, roadmapAfkData.getRemainingSeconds());
    }

    @Override
    public void update() {
        int delayInSeconds = getDelayInSeconds();
        // A missing manager or any state other than IN_PROGRESS also gives 0, so those cases
        // cancel too.
        if (delayInSeconds <= 0) {
            cancel();
            return;
        }

        APushNotificationHandler notificationHandler = API.get(PlatformUtils.class).PushNotificationHandler();
        notificationHandler.updateNotification(this, delayInSeconds);
    }
}
