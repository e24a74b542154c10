/*
 * Shows the seven-day login streak calendar: six standard day widgets in two rows of three and a
 * wide special widget for the last day. Above them sit a header with the current day number, an
 * info line and an animated character. Each show re-checks unlocks in StreakSaveData, rebuilds the
 * calendar, bounces the day widgets in a stagger and places a spark on the last day. Once the last
 * day is claimed, the info line becomes a countdown to the next round of daily bonuses.
 * setupForTutorial resets the streak and replaces day 0's reward with a tutorial chest.
 */
package com.dralevia.zombieoutpost.ui.dialogs.streak;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.StreakSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.StreakSystem;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.SparkUIEntity;
import com.dralevia.zombieoutpost.ui.widgets.TimerWithIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.streak.calendar.IStreakCalendarDayWidget;
import com.dralevia.zombieoutpost.ui.widgets.streak.calendar.SpecialStreakCalendarWidget;
import com.dralevia.zombieoutpost.ui.widgets.streak.calendar.StreakCalendarWidget;

public class StreakDialog extends ADialog {

    private Cell<?> infoCell;
    private Table rewards;
    private ILabel infoLabel;
    private SpecialStreakCalendarWidget day7Widget;
    private ILabel currentDayLabel;
    private SparkUIEntity spark;
    private Table nextBonusInfoTable;
    /**
     * Indexed by day, 0 to 6, in build order; getRewardWidgetForDay and the loop in show both
     * depend on that order.
     */
    private Array<IStreakCalendarDayWidget> calendarDayMap;

    @Override
    protected void constructContent(Table content) {
        rewards = new Table();
        rewards.defaults().space(37f);
        calendarDayMap = new Array<>();
        // first six days in rows of three
        for (int i = 0; i < 6; i++) {
            StreakCalendarWidget element = new StreakCalendarWidget();
            element.setDay(i);
            rewards.add(element).width(388f);
            calendarDayMap.add(element);
            if ((i + 1) % 3 == 0) {
                rewards.row();
            }
        }

        day7Widget = new SpecialStreakCalendarWidget();
        day7Widget.setDay(6);
        calendarDayMap.add(day7Widget);
        // The last day spans all three columns on its own row.
        rewards.add(day7Widget).colspan(3).growX();

        content.add(rewards).pad(65f, 71f, 90f, 71f);

        pack();
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
        titleLabel.setText(getDialogTitle());

        ILabel dayLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.DAY_UPPERCASE.getKey());
        currentDayLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, ColorLibrary.RUDDY_BROWN.getColor());
        Table currentDayTable = new Table();
        currentDayTable.setBackground(Resources.getDrawable("ui/ui-daily-bonus-calendar"));
        currentDayTable.add(currentDayLabel).padTop(50);

        ILabel streakTitleLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.STREAK_UPPERCASE.getKey());

        ILabel streakInfo = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.STREAK_INFO.getKey());
        streakInfo.setAlignment(Align.center);
        infoLabel = streakInfo;

        ILabel nextDailyBonusesTitleLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor() , I18NKeys.NEXT_DAILY_BONUSES_IN.getKey());
        // The countdown takes the milliseconds until day index 7, one past the calendar's last
        // index 6, drops the fraction to whole seconds and formats them.
        TimerWithIconWidget nextDailyBonusTimerWidget = new TimerWithIconWidget(() -> MiscUtils.formatSeconds((int) (API.get(SaveData.class).get().getStreakSaveData().getMillisUntilDay(7) / 1000)).toString());
        nextDailyBonusTimerWidget.setBackground(Squircle.SQUIRCLE_20.getDrawable());
        nextBonusInfoTable = new Table();
        nextBonusInfoTable.defaults().space(10);
        nextBonusInfoTable.add(nextDailyBonusesTitleLabel);
        nextBonusInfoTable.add(nextDailyBonusTimerWidget).minWidth(320f);

        Table header = new Table();
        header.defaults().space(20f);
        header.add(dayLabel).padTop(60f);
        header.add(currentDayTable).size(203f, 253f);
        header.add(streakTitleLabel).padTop(60f);

        titleSegment.padTop(37f).padBottom(23f);
        titleSegment.defaults().padLeft(140f);
        titleSegment.add(header).growX();
        titleSegment.row();
        // Kept so that show can swap the info label for the timer table in the same cell.
        infoCell = titleSegment.add(streakInfo);

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));

        SpineActor character = new SpineActor();
        character.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        character.setFromAssetRepository("daily-streak-reward-character");
        character.playAnimation("animation");

        // Added with addActor on a fill-parent table, the character overlays the title segment at
        // the bottom left instead of taking a layout cell.
        Table characterTable = new Table();
        characterTable.setFillParent(true);
        characterTable.add(character).expand().left().bottom().padLeft(140f).padBottom(30f);
        titleSegment.addActor(characterTable);
    }

    public Actor getRewardWidgetForDay(int day) {
        // Valid days are 0 to 6, matching the order the widgets were added.
        return calendarDayMap.get(day);
    }

    @Override
    public void hide() {
        super.hide();
        // show creates the spark, so hide removes it.
        spark.remove();
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        closeButton.setOnClick(this::hide);
    }

    public void setupForTutorial() {
        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();
        // The streak is reset first. Day 0's reward is then replaced with a single auto-opening
        // chest, and unlocks are re-evaluated against that state.
        streakSaveData.reset();

        RewardPayload rewardPayload = new RewardPayload();
        ChestPayload payload = new ChestPayload();
        payload.setName("dr-first-tut");
        payload.setCount(1);
        payload.setAutoOpen(true);
        rewardPayload.getRewards().add(payload);
        streakSaveData.setRewardOverride(0, rewardPayload);
        streakSaveData.checkUnlocks();
    }

    @Override
    public void show() {
        super.show();
        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();
        // Unlocks are refreshed before the rebuild so that each widget's updateDay reads current
        // state.
        streakSaveData.checkUnlocks();
        // The rebuild replaces all seven widgets and calendarDayMap, so widget references taken
        // during an earlier show no longer point at displayed actors.
        content.clearChildren();
        constructContent(content);
        int animCounter = 0;
        for (IStreakCalendarDayWidget streakWidget : calendarDayMap) {
            // Each bounce starts 0.06 s after the previous one, so day 0 starts at 0 s and day 6
            // at 0.36 s.
            MiscUtils.boinkActor(streakWidget, 0.35f, animCounter * 0.06f);
            streakWidget.updateDay();
            animCounter++;
        }
        StreakSystem streakSystem = API.get(StreakSystem.class);

        int lastSeenDay = streakSystem.getLastSeenDay();
        // Days are stored from 0, so a last seen day of 0 is shown as 1.
        currentDayLabel.setText(lastSeenDay + 1);

        spark = SparkUIEntity.show(day7Widget, 20, day7Widget.getHeight() - 30, true);
        // On the last day (index 6) the timer replaces the info line only once that day is
        // claimed; on any other day the info label is put back.
        if (streakSystem.getLastSeenDay() == 6) {
            if (streakSaveData.isClaimed(6)) {
                showNextBonusTimer();
            }
        } else {
            this.infoCell.setActor(infoLabel);
        }
    }

    public void showNextBonusTimer() {
        this.infoCell.setActor(nextBonusInfoTable);
    }
}
