/*
 * Builds the shared layout for a tasks dialog: a rounded bar with a countdown, above a scrollable
 * column of fixed-size task slots that subclasses fill through questsContent. constructContent
 * builds both parts and, in doing so, assigns timerLabel, questsContent and scrollPane. act then
 * rewrites the countdown each frame, so it depends on timerLabel having been set by
 * constructContent first.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public abstract class ATasksDialog extends ADialog {

    /**
     * Each row added here gets a 1257 by 277 cell with 53 units of space below it, using the
     * defaults set in constructQuestsSegment.
     */
    protected Table questsContent;
    protected CustomScrollPane scrollPane;

    protected ILabel timerLabel;


    @Override
    protected void constructContent (final Table content) {

        Table timerSegment = constructTimerSegment();
        Table questsSegment = constructQuestsSegment();

        content.add(timerSegment).growX().padLeft(200f).padRight(200f);
        content.row();
        // The list grows to fill the remaining space but is capped at 1800 units tall.
        content.add(questsSegment).grow().maxHeight(1800f).pad(30f, 40f, 50f, 40f);
    }

    private Table constructTimerSegment () {

        ILabel desc = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor(),
                I18NKeys.TASK_WILL_REFRESH_IN.getKey());

        Image timeIcon = new Image(Resources.getDrawable("ui/ui-time-icon"));

        timerLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.WHITE.getColor());
        timerLabel.setAlignment(Align.center);

        Table rectangle = new Table();
        rectangle.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRANITE_GRAY.getColor()));
        rectangle.padLeft(7f).padRight(7f).defaults().space(5f);
        // desc expands to the right and timerLabel expands to the left, which keeps the icon and
        // its neighbours centred together in the bar.
        rectangle.add(desc).expand().right();
        rectangle.add(timeIcon);
        rectangle.add(timerLabel).expand().left();
        return rectangle;
    }

    private Table constructQuestsSegment () {
        questsContent = new Table();
        questsContent.padTop(20f).top()
                .defaults().spaceBottom(53f)
                .size(1257f, 277f);

        scrollPane = WidgetLibrary.SCROLL_PANE(questsContent);

        Table table = new Table();
        table.add(scrollPane).grow();

        return table;
    }

    @Override
    public void act (float delta) {
        super.act(delta);
        long start = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        // This gives milliseconds until the next midnight as reported by MiscUtils. For example,
        // 90,500 ms left becomes 90 seconds, because the integer division drops the remainder.
        long awayMillis = MiscUtils.getUpcomingMidnightTime() - start;
        int secondsLeft = (int) (awayMillis / 1000);
        CharSequence timeLeftText = MiscUtils.formatSeconds(secondsLeft);
        timerLabel.setText(timeLeftText);
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.TASKS.getKey();
    }
}
