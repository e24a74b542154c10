/*
 * Abstract base for one streak calendar day cell: a Table holding its day index, with subclasses
 * setting the day, filling rewards and refreshing their state.
 */
package com.dralevia.zombieoutpost.ui.widgets.streak.calendar;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.RewardPayload;

public abstract class IStreakCalendarDayWidget extends Table {
    protected int day;

    public abstract void setDay(int day);

    public abstract void setRewards(RewardPayload rewardPayload);

    public abstract void updateDay();
}
