/*
 * Trade-context notification that always shows the same auto-loot resume widget for ten seconds,
 * but only while WalkieTalkieSystem reports that the trade auto-loot resume notification should
 * show now.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieAutoLootResumeWidget;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieSystem;

public class WalkieTalkieAutoLootResumeNotification extends WalkieTalkieNotification {

    private final WalkieTalkieAutoLootResumeWidget widget = new WalkieTalkieAutoLootResumeWidget();

    @Override
    public Actor obtainHeaderWidget() {
        return widget;
    }

    @Override
    public WalkieTalkieNotificationContext getTargetContext() {
        return WalkieTalkieNotificationContext.TRADE;
    }

    @Override
    public boolean shouldShowNow() {
        // The manager checks this only when it takes the notification from the trade queue; if it
        // is false at that moment, the notification is freed and never shown.
        return API.get(WalkieTalkieSystem.class).shouldShowTradeAutoLootResumeNotificationNow();
    }

    @Override
    public float getDuration() {
        return 10;
    }
}
