/*
 * Shows a clock icon and a label in one of two modes. Duration mode writes a fixed text once.
 * Time-left mode stores an end timestamp, and act recomputes the countdown every frame from the
 * system clock. reEvaluateForSubscription picks the mode from SubscriptionSystem: an active
 * subscription counts down to its expiry, an inactive one shows its duration. Until a mode is set,
 * timeShowState is null, act changes nothing and the label stays empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.concurrent.TimeUnit;

public class SubscriptionTimerWidget extends Table {

    private final ILabel timeLabel;
    private TimeShowState timeShowState;
    /**
     * End time in epoch milliseconds, compared with System.currentTimeMillis in act; it is only
     * read in time-left mode.
     */
    private long untilTimestamp;

    public SubscriptionTimerWidget(Color textColor) {
        this.timeLabel = Labels.make(GameFont.BOLD_24, textColor);

        final Image icon = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);

        this.add(icon).width(71);
        this.add(timeLabel).spaceLeft(5).growX().expandY().width(216);
    }

    public void setDurationMode(int durationSeconds) {
        timeShowState = TimeShowState.SHOW_DURATION;

        long secondsInDay = TimeUnit.DAYS.toSeconds(1);
        long seconds = durationSeconds;
        // Whole days only: 604800 seconds shows as 7 days through the X_DAYS key. Anything else
        // goes through formatSeconds, such as 90000 (one day plus an hour) or any value under a
        // day, including 0.
        if (seconds >= secondsInDay && seconds % secondsInDay == 0) {
            long days = TimeUnit.SECONDS.toDays(seconds);
            timeLabel.setText(I18NKeys.X_DAYS.getKey());
            timeLabel.format((int) days);
        } else {
            timeLabel.setText((MiscUtils.formatSeconds(durationSeconds)));
        }
    }

    public void setTimeLeftMode(long untilTimestamp) {
        timeShowState = TimeShowState.SHOW_TIME_LEFT;
        this.untilTimestamp = untilTimestamp;
    }

    public void reEvaluateForSubscription(Subscription subscription) {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        if (subscriptionSystem.isSubscriptionActive(subscription)) {
            setTimeLeftMode(subscriptionSystem.getSubscriptionExpiryTimestamp(subscription));
        } else {
            setDurationMode(subscriptionSystem.getInactiveDurationSeconds(subscription));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (timeShowState == TimeShowState.SHOW_TIME_LEFT) {
            long currentTimestamp = System.currentTimeMillis();
            // Dividing by 1000f and then casting truncates toward zero, so 1999 ms left shows as 1
            // second. After the end time the result is negative, and the max below holds it at 0.
            int secondsLeft = (int) ((untilTimestamp - currentTimestamp) / 1000f);
            timeLabel.setText(MiscUtils.formatSeconds(Math.max(0, secondsLeft)));
        }
    }


    private enum TimeShowState {
        SHOW_DURATION,
        SHOW_TIME_LEFT
    }

}
