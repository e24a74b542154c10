/*
 * Countdown dialog shown before a limited-time event starts. show() turns the timer on and loads
 * the first event in the manager's active map through setData, which sets the icon and points the
 * timer at that event's schedule key. The timer's callback hides the dialog and, if the event has
 * already started, passes on to the event's main UI button action.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class EventStartDialog extends ADialog {

    private TimerWidget timerWidget;
    private Image eventImage;

    @Override
    protected void constructContent (Table content) {
        // The callback hides the dialog first, then reads the first active event again rather than
        // reusing what setData loaded; it assumes the active map holds at least one event.
        timerWidget = TimerWidget.MAKE_VERTICAL(GameFont.BOLD_50, () -> {
            hide();

            ALimitedTimeEvent currentActiveLTEInstance = API.get(LTEManager.class).getActiveMap().values().next();
            LTEDescriptor currentActiveLTE = currentActiveLTEInstance.getDescriptor();
            boolean lteStarted = API.get(LTEManager.class).isLteStarted(currentActiveLTE);

            // Only a started event gets its main button action; otherwise the dialog just closes.
            if (lteStarted) {
                currentActiveLTEInstance.mainUIButtonClicked();
            }
        });

        timerWidget.setTimeLeftLabel(I18NKeys.EVENT_STARTS_IN.getKey());

        content.pad(30, 70, 70, 70);
        content.add(timerWidget).width(1100);
    }

    @Override
    public void show() {
        super.show();

        timerWidget.setActive(true);

        // Like the timer callback, this takes the first value of the active map, so with several
        // active events the one shown follows the map's iteration order.
        setData(API.get(LTEManager.class).getActiveMap().values().next().getDescriptor());

        // audio event id for the dialog show sound
        AudioManager.controller().postGlobalEvent(1509440640L);
    }

    @Override
    public void hide() {
        super.hide();

        // audio event id for the dialog hide sound
        AudioManager.controller().postGlobalEvent(1539101828L);
    }

    @Override
    protected void constructTitleSegment (Table titleSegment) {
        eventImage = new Image();
        eventImage.setScaling(Scaling.fit);
        titleSegment.add(eventImage).size(300f).padTop(80);
    }

    /**
     * Needs constructTitleSegment and constructContent to have run, since it writes to eventImage
     * and timerWidget.
     */
    public void setData (LTEDescriptor lteDescriptor) {
        eventImage.setDrawable(lteDescriptor.getIcon());

        // The key is built from the descriptor's name, so an event named Harvest gives
        // lte-schedule-Harvest.
        timerWidget.setTimerKey("lte-schedule-" + lteDescriptor.getName());
    }
}
