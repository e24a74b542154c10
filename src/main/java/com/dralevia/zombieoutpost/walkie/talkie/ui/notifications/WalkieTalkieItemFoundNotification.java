/*
 * Trade-context notification announcing one found MilitaryGear item. setGear must be called before
 * the notification is queued, and it stays relevant only while that exact object is still in the
 * save's drop queue.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieItemFoundWidget;

public class WalkieTalkieItemFoundNotification extends WalkieTalkieNotification {

    /**
     * Null after reset, which makes shouldShowNow return false.
     */
    private MilitaryGear gear;
    private final WalkieTalkieItemFoundWidget widget = new WalkieTalkieItemFoundWidget();

    public void setGear(MilitaryGear gear) {
        this.gear = gear;
    }

    @Override
    public Actor obtainHeaderWidget() {
        // The widget is reused, so its data is refreshed from the current gear on every call.
        widget.setData(gear);
        return widget;
    }

    @Override
    public WalkieTalkieNotificationContext getTargetContext() {
        return WalkieTalkieNotificationContext.TRADE;
    }

    @Override
    public boolean shouldShowNow() {
        if (gear == null) return false;
        Array<MilitaryGear> backlog = API.get(SaveData.class).get().getMissionsData().getDropQueue();

        // Entries are compared by reference, so another object describing the same gear does not
        // match; an empty queue gives false.
        for (int i = 0; i < backlog.size; i++) {
            MilitaryGear g = backlog.get(i);
            if (g == gear) return true;
        }
        return false;
    }

    @Override
    public void reset() {
        gear = null;
    }

    @Override
    public float getDuration() {
        return 10;
    }
}
