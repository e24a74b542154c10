/*
 * Builds one day cell of a streak reward calendar: a header strip with the day title sits above a
 * stack that holds a base image behind an offset button showing that day's rewards. setDay stores
 * the zero-based day, titles it as day+1, loads that day's rewards from the saved streak data and
 * calls updateDay, which picks one of three button views from the saved claimed and unlocked
 * flags. The inner button reads the outer day field and writes the outer bottomCell, so setDay
 * must run before its views, timer or claim click carry meaning.
 */
package com.dralevia.zombieoutpost.ui.widgets.streak.calendar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.StreakSaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.StreakSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyType;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.TimedBoostPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.CircleRow;
import com.dralevia.zombieoutpost.ui.widgets.TimerWithIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.VerticalIconTextWidget;

public class StreakCalendarWidget extends IStreakCalendarDayWidget {


    /**
     * Empty bottom row of the button's inner table, assigned in buildInner; each view swaps its
     * actor between the check mark, the claim label, the countdown timer or nothing.
     */
    private Cell<?> bottomCell;
    private ILabel dayLabel;
    private StreakCalendarWidget.CalendarButton calendarButton;

    public StreakCalendarWidget() {
        // Built first because it assigns dayLabel, which setDay later rewrites.
        Table daySegment = constructDaySegment();

        calendarButton = new StreakCalendarWidget.CalendarButton();
        Table calendarColumn = new Table();


        // The button cell is 437 tall and pulled up 45 by a negative top pad so it reaches under
        // the header, with 5 of inset on each side.
        float topHeight = 437f;
        float downShift = 45f;
        float sideOffset = 5f;

        calendarColumn.add(calendarButton)
            .height(topHeight)
            .padTop(-downShift)
            .padLeft(sideOffset)
            .padRight(sideOffset)
            .growX();

        float bottomOffset = 10f;

        // Uses the same shape and colour as the claimed view, sitting behind the button in the
        // stack with 10 of padding at its bottom.
        Image bottomImage = new Image(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.DUST_STORM.getColor()));

        Table bottomColumn = new Table();

        bottomColumn.add(bottomImage)
            .grow()
            .padBottom(bottomOffset);



        // Header row has a fixed height of 114; the stack below grows into the rest.
        add(daySegment).height(114).growX();
        row();

        // A stack draws its children in order, so bottomColumn lies behind calendarColumn.
        stack(bottomColumn, calendarColumn).grow();

        // The header was added before the stack, so it would draw beneath the button that is
        // pulled up by 45; index 1 puts it after the stack and keeps it on top.
        daySegment.setZIndex(1);
    }

    private Table constructDaySegment() {
        // Starts with the plain DAY key until setDay replaces the text with DAY_N.
        dayLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.DAY.getKey());
        CircleRow circleRow = new CircleRow();
        Table circleContainer = new Table();
        // Added with addActor rather than as a cell, so the circle row overlays the whole segment
        // instead of taking part in its layout.
        circleContainer.setFillParent(true);
        // The negative bottom pad of 16 pushes the circle row past the segment's lower edge.
        circleContainer.add(circleRow).expand().fillX().bottom().padBottom(-16);

        Table segment = new Table();
        segment.setBackground(Resources.getDrawable("ui/ui-white-squircle-40-top", ColorLibrary.BLUE_GRAY.getColor()));

        segment.add(dayLabel);
        segment.addActor(circleContainer);
        return segment;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void setRewards(RewardPayload rewardPayload) {
        calendarButton.setRewards(rewardPayload);
    }



    @Override
    public void setDay(int day) {
        this.day = day;
        // The key is set before format so the numbered pattern receives the argument; day 0 shows
        // as day 1.
        dayLabel.setText(I18NKeys.DAY_N.getKey());
        dayLabel.format(day+1);
        setRewards(API.get(SaveData.class).get().getStreakSaveData().getDailyReward(day));
        updateDay();
    }

    @Override
    public void updateDay() {
        StreakSaveData streakSaveData = API.get(SaveData.class).get().getStreakSaveData();
        boolean isUnlocked = streakSaveData.isUnlocked(day);
        boolean isClaimed = streakSaveData.isClaimed(day);

        // Claimed is tested first, so a day that is both claimed and unlocked shows the claimed
        // view; only unclaimed unlocked days become claimable.
        if(isClaimed) {
            calendarButton.setClaimedView();
        }else if(isUnlocked) {
            calendarButton.setToClaimView();
        }else {
            calendarButton.setRegularView();
        }
    }

    private class CalendarButton extends EasyOffsetButton {
        private final TimerWithIconWidget timerWidget;

        private CalendarButton() {
            build();
            setOffset(10);
            // These fields are created after build(), so code run inside build() cannot use them
            // yet.
            checkMark = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
            claimLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.CLAIM_CAMEL.getKey());
            claimLabel.setAlignment(Align.center);
            // The supplier recomputes on each read from the current day, truncating milliseconds
            // to whole seconds; 90500 ms shows as 90 seconds.
            timerWidget = new TimerWithIconWidget(()-> MiscUtils.formatSeconds((int)(API.get(SaveData.class).get().getStreakSaveData().getMillisUntilDay(day) / 1000)).toString());
        }

        private Table rewardsContainer;
        private final Image checkMark;
        private final ILabel claimLabel;

        @Override
        protected void buildInner(Table table) {
            rewardsContainer = new Table();
            // Rewards sit on the bottom edge 25 apart, and the negative pad of 13 lets them
            // overlap the row beneath.
            rewardsContainer.bottom().defaults().bottom().space(25f).padBottom(-13);
            table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.WHITE));
            table.add(rewardsContainer).grow();
            table.row();

            float bottomHeight = 115;
            // The row stays empty until a view places an actor in it.
            bottomCell = table.add()
                .height(bottomHeight)
                .growX();
        }

        @Override
        public void visuallyDisable() {

        }

        @Override
        public void visuallyEnable() {

        }

        protected void setClaimedView() {
            frontTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.DUST_STORM.getColor()));
            setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.DUST_STORM.getColor()));
            // Alpha 0.6 dims the rewards of a claimed day; the other views set it back to 1.
            rewardsContainer.getColor().a = 0.6f;

            bottomCell.setActor(checkMark);

            // Removing the click handler stops a claimed day from being claimed again.
            disableClaim();
        }

        protected void setToClaimView() {
            frontTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.EMERALD_LIGHT.getColor()));
            setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.MAY_GREEN.getColor()));
            rewardsContainer.getColor().a = 1;

            bottomCell.setActor(claimLabel);

            enableClaim();
        }

        protected void setRegularView() {
            frontTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.WHITE));
            setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.PHILIPPINE_GRAY.getColor()));
            rewardsContainer.getColor().a = 1;
            disableClaim();

            int lastSeenDay = API.get(StreakSystem.class).getLastSeenDay();

            // Only the day right after the last seen day shows the countdown; with lastSeenDay 2,
            // day 3 gets the timer and later days get an empty row.
            if(day == lastSeenDay + 1) {
                bottomCell.setActor(timerWidget);
            }else {
                bottomCell.setActor(null);
            }
        }

        private void enableClaim() {
            setOnClick(() -> {
                // The outer widget is passed to the claim call, and the claimed view is then
                // applied at once, which also removes this handler.
                API.get(StreakSystem.class).claim(day, StreakCalendarWidget.this);
                setClaimedView();
            });
        }

        private void disableClaim() {
            setOnClick(null);
        }

        public void setRewards(RewardPayload rewardPayload) {
            // Clearing first stops rewards from piling up when setDay runs again on the same
            // widget.
            rewardsContainer.clearChildren();
            for(ARewardPayload payload : rewardPayload.getRewards()) {
                Drawable icon = payload.getIcon();
                CharSequence countText = payload.getCountText();
                // Width defaults to 130; hard currency and loot-shovel mission currency use 125
                // and timed boosts use 160, so a TimedBoostPayload gets a 160-wide widget.
                float targetWidth = 130;
                if (payload instanceof HCPayload) {
                    targetWidth = 125;
                }else if(payload instanceof TimedBoostPayload) {
                    targetWidth = 160;
                }else if(payload instanceof MissionCurrencyPayload && ((MissionCurrencyPayload) payload).getType().equals(MissionCurrencyType.LOOT_SHOVEL)) {
                    targetWidth = 125;
                }
                VerticalIconTextWidget widget = VerticalIconTextWidget.MAKE(FontSize.SIZE_50, ColorLibrary.GRANITE_GRAY.getColor(), targetWidth, 0);
                widget.setIconDrawable(icon);
                widget.setText(countText.toString());

                rewardsContainer.add(widget);
            }
        }

    }
}
