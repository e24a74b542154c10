/*
 * Trade-context notification tied to the live fight: it shows its boss widget for five seconds if
 * it is polled while the fight is waiting for the boss to be acknowledged.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieBossWidget;

public class WalkieTalkieBossNotification extends WalkieTalkieNotification {

    private final WalkieTalkieBossWidget widget = new WalkieTalkieBossWidget();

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
        // The state is read only at poll time, so a change of fight state after the widget appears
        // does not hide it early.
        return LiveFightSystem.getCurrentState() == FightState.WAITING_FOR_BOSS_ACKNOWLEDGE;
    }

    @Override
    public float getDuration() {
        return 5;
    }
}
