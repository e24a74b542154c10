/*
 * Loot-context notification shown for eight seconds when a new trade level can be entered or when
 * TradeAfkManager's roadmap AFK check passes.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieTradeUnlockedWidget;

public class WalkieTalkieTradeUnlockedNotification extends WalkieTalkieNotification {

    private final WalkieTalkieTradeUnlockedWidget widget = new WalkieTalkieTradeUnlockedWidget();

    @Override
    public Actor obtainHeaderWidget() {
        return widget;
    }

    @Override
    public WalkieTalkieNotificationContext getTargetContext() {
        return WalkieTalkieNotificationContext.LOOT;
    }

    @Override
    public boolean shouldShowNow() {
        // The profit path needs all three conditions: the current level has not been entered
        // before, there is enough profit for it, and the adventure level is high enough to travel.
        // If any one fails, only the AFK check is left.
        boolean profitUnlock = !TradeLevelManager.hasEnteredCurrentLevelBefore() && TradeLevelManager.hasEnoughProfitForLevel() &&
                TradeLevelManager.hasEnoughAdventureLevelToTravel();
        return profitUnlock || API.get(TradeAfkManager.class).shouldShowRoadmapAfkBraveCoinsNotification();
    }

    @Override
    public float getDuration() {
        return 8;
    }
}
