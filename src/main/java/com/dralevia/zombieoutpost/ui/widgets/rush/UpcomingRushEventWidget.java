/*
 * Shows a pooled card for a rush event that has not started yet, with an "upcoming" heading and
 * clock icon plus a "starts in" countdown. The event is found by `eventId` through the
 * `CalendarManager` on every `act` and `getTargetTime` call, so there is no cached entry to go
 * stale. `act` writes to the countdown label created in `constructTimeTable`, so that method must
 * have run first. If there is no entry, the label is left as it was and the target time is 0.
 */
package com.dralevia.zombieoutpost.ui.widgets.rush;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class UpcomingRushEventWidget extends RushEventWidget {

    static {
        // Registers a factory with the widget pool so instances of this class can be obtained and
        // reused there.
        Pooling.WIDGET_POOL.addPool(UpcomingRushEventWidget::new, UpcomingRushEventWidget.class);
    }

    /**
     * Key for the calendar lookup; it is re-read on every lookup, so calling `setEventId` again
     * retargets the same pooled widget.
     */
    private String eventId;

    /**
     * Assigned only in `constructTimeTable` and refreshed by `act`.
     */
    private ILabel timeLeftUntilStartLabel;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    protected void constructInfoView(Table infoTable) {
        ILabel upcomingLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(), MiscUtils.keyToUpperCase(I18NKeys.UPCOMING.getKey()));
        Image img = new Image(Resources.getDrawable("ui-time-icon"), Scaling.fit);

        infoTable.add(upcomingLabel);
        infoTable.add(img).size(55).spaceLeft(5);
    }

    @Override
    protected void constructTimeTable(Table timePanel) {
        timePanel.padLeft(26);

        timePanel.left();

        ILabel startsInLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.STARTS_IN.getKey());
        timeLeftUntilStartLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());

        timePanel.add(startsInLabel);
        timePanel.add(timeLeftUntilStartLabel).spaceLeft(4f);
    }

    @Override
    public long getTargetTime() {
        CalendarManager calendarManager = API.get(CalendarManager.class);
        CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);

        // An unknown event gives 0 instead of dereferencing a null entry.
        if(entry == null) {
            return 0;
        }

        return entry.getStartTimestamp();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        CalendarManager calendarManager = API.get(CalendarManager.class);
        CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);

        if(entry == null) {
            return;
        }

        // Integer division truncates, so a start 90,500 ms ahead shows 90 seconds; a start already
        // passed gives a negative value here.
        int timeLeftSeconds = (int)((entry.getStartTimestamp() - System.currentTimeMillis())/1000);
        // Clamps passed starts to zero, so the countdown stops at zero instead of showing a
        // negative time.
        timeLeftSeconds = Math.max(0, timeLeftSeconds);

        timeLeftUntilStartLabel.setText(MiscUtils.formatSeconds(timeLeftSeconds));
    }

    public void setSkeleton(Skeleton rushSkeletonData) {
        spineActor.setFromData(rushSkeletonData);
        // Loops the "idle-2" animation once the skeleton has been applied.
        spineActor.playAnimation("idle-2", true);
        spineActor.setSpineScale(0.682f, 0, 4);
    }

    public void setName(CharSequence currentEventName) {
        eventNameLabel.setText(currentEventName);
    }
}
