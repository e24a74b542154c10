/*
 * Chat activity entry for a player who was first to break a barrier in an event. setData sets the
 * fixed text key and the icon, then shows the event's translated title on a second line.
 * buildTextSegment creates that label before it runs the parent's segment and appends the label in
 * a new row below it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventFirstBarrierBreakModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ActivityFirstBarrierBreakMessageBox extends BasicImageActivityMessageBox<EventFirstBarrierBreakModel> {

    private ILabel eventNameLabel;

    @Override
    public void setData(EventFirstBarrierBreakModel data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);
        activityInfoLabel.setText(I18NKeys.WAS_FIRST_TO_BREAK_A_BARRIER_IN.getKey());
        icon.setDrawable(Resources.getDrawable("ui-chat-event-barrier-first"));

        // The event id maps to a title key through CalendarManager, and that key is translated
        // before it is shown.
        String title = CalendarManager.getTitleFromName(data.getEventId());
        CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(title);
        eventNameLabel.setText(translatedKey);
    }

    @Override
    protected void buildTextSegment(Table table) {
        // The label is created here rather than in setData, so it exists before the parent's
        // segment and before any data arrives.
        eventNameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

        super.buildTextSegment(table);
        table.row();
        // The new row places the event name below the parent's text, 5 below it and at full width.
        table.add(eventNameLabel).growX().spaceTop(5f);
    }
}
