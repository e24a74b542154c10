/*
 * Card for one day of the daily streak, with a "Day N" title header over a row of reward
 * containers. updateDay rebuilds the rewards from DailyStreakManager, formats the title and then
 * picks the state. The current day becomes claimable or claimed, earlier days claimed and later
 * days in progress. A click claims only in the CLAIMABLE state. Claiming tells the manager and
 * lays a dimmed checkmark view over the card.
 */
package com.dralevia.zombieoutpost.ui.widgets.daily.streak;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.IClaimableContainer;

public class DailyStreakWidget extends BorderedTable implements IClaimableContainer {

    /**
     * Kept so the checkmark's size and offset can be changed after construction.
     */
    protected Cell<Image> claimedViewCheckmarkCell;
    protected WidgetsContainer<ClaimableRewardContainer> rewardsContainer;
    /**
     * Set to PROGRESS at the end of the constructor. The click handler reads it, and every new
     * reward container copies it.
     */
    protected State currentState;

    private ILabel titleLabel;
    private Image claimedViewCheckmark;

    /**
     * Built once and attached as an overlay only while the card shows the claimed state.
     */
    private final Table claimedView;
    private final Table titleSegment;
    private final Shadow shadow;

    @Override
    public State getCurrentState() {
        return currentState;
    }

    public DailyStreakWidget() {

        setBorderDrawable(Resources.getDrawable("ui-white-squircle-border-50-80", Color.valueOf("#5c5a5a")));
        setBackground(Resources.getDrawable("ui-white-squircle-50-80", Color.WHITE));

        shadow = new Shadow(this, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK) , 175f, 20f);
        claimedView = initClaimedView();

        titleSegment = constructTitleSegment();
        Table contentSegment = constructContentSegment();

        // A bottom shadow strip in a fill-parent table, pushed to the bottom edge and inset 1 unit
        // to sit inside the border.
        Image squircleBottomShadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000040")));

        Table squircleBorderBottomShadowTable = new Table();
        squircleBorderBottomShadowTable.setFillParent(true);
        squircleBorderBottomShadowTable.add(squircleBottomShadow).pad(1f).expand().fillX().bottom();

        setPressedScale(0.95f);
        pad(1f);
        // The title is a fixed 120 units high, and the content takes the remaining space.
        add(titleSegment).height(120f).growX();
        row();
        add(contentSegment).grow();

        // Order matters: the shadow overlay goes on top of the content, then the title is raised
        // above it, and the border is raised last so it outlines everything.
        addActor(squircleBorderBottomShadowTable);
        titleSegment.toFront();
        bringBorderFront();

        // Only CLAIMABLE reacts; taps in other states do nothing. updateReward hands the same
        // handler to each reward container as its on-claim callback.
        setOnClick(() -> {
            State currentState = getCurrentState();
            if(currentState == null) return;

            switch (currentState) {
                case CLAIMABLE -> {
                    claim();
                }
            }
        });

        setCurrentState(State.PROGRESS);
    }

    protected Table constructTitleSegment() {
        // Holds the DAY_N key text until updateDay formats it with the day number.
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.DAY_N.getKey());
        Image pixelBottomLine = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));
        Table bottomLine = new Table();
        bottomLine.setFillParent(true);
        // The negative bottom padding pushes the 12-unit dark line below the title, so it shades
        // the top of the content area.
        bottomLine.add(pixelBottomLine).height(12f).expand().fillX().bottom().padBottom(-12f);

        Table titleSegment = new Table();
        titleSegment.add(titleLabel);
        titleSegment.addActor(bottomLine);
        return titleSegment;
    }

    protected Table constructContentSegment() {
        Table contentSegment;
        rewardsContainer = WidgetsContainer.makeHorizontal();
        // Each reward is 175 square, 26 units apart, with 26 units of padding at each side.
        rewardsContainer.padLeft(26f).padRight(26f).defaults().size(175f).space(26f);
        contentSegment = new Table();
        contentSegment.add(rewardsContainer).expand();
        return contentSegment;
    }

    public Table initClaimedView() {
        claimedViewCheckmark = new Image(Resources.getDrawable("ui-quest-collect-icon"), Scaling.fit);
        Table claimedView = new Table();
        claimedView.setFillParent(true);
        claimedView.setBackground(Resources.getDrawable("ui-white-squircle-50-80", Color.valueOf("#00000080")));
        // Negative bottom padding extends the expanded cell downward, so the checkmark sits below
        // the card's center.
        claimedViewCheckmarkCell = claimedView.add(claimedViewCheckmark).size(98f).expand().padBottom(-130f);
        // Taps land on the overlay itself instead of passing through to the reward containers
        // beneath.
        claimedView.setTouchable(Touchable.enabled);
        return claimedView;
    }

    @Override
    public void claim() {
        DailyStreakManager dailyStreakManager = API.get(DailyStreakManager.class);
        // Claims the manager's current day, not the shown one. The click path reaches this only
        // from CLAIMABLE, which updateState sets only for the current day.
        dailyStreakManager.claim(dailyStreakManager.getCurrentDay(), this);
        setClaimedState();
    }

    @Override
    public void setCurrentState(State currentState) {
        // Recorded here before the interface default runs.
        this.currentState = currentState;
        IClaimableContainer.super.setCurrentState(currentState);
    }

    @Override
    public void setClaimableState() {
        IClaimableContainer.super.setClaimableState();
        for (ClaimableRewardContainer claimableRewardContainer : rewardsContainer.getWidgets()) {
            claimableRewardContainer.setClaimableState();
        }
    }

    @Override
    public void setClaimedState() {
        IClaimableContainer.super.setClaimedState();

        // The rewards go back to the progress state; the overlay alone marks the card as claimed.
        // Re-adding claimedView moves it rather than duplicating it, since scene2d detaches an
        // actor from its old parent first.
        for (ClaimableRewardContainer claimableRewardContainer : rewardsContainer.getWidgets()) {
            claimableRewardContainer.setProgressState();
        }

        addActor(claimedView);
    }

    @Override
    public void setProgressState() {
        IClaimableContainer.super.setProgressState();

        for (ClaimableRewardContainer claimableRewardContainer : rewardsContainer.getWidgets()) {
            claimableRewardContainer.setProgressState();
        }

    }

    @Override
    public void disableClaimedView() {
        claimedView.remove();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn first so the card's background paints on top of it.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    /**
     * Rewards are rebuilt before the state is chosen, so the new containers also receive the final
     * state.
     */
    public void updateDay(int day) {
        updateReward(day);
        titleLabel.format(day);
        updateState(day);
    }

    protected void updateReward(int day) {
        DailyStreakManager dailyStreakManager = API.get(DailyStreakManager.class);
        RewardPayload dailyReward = dailyStreakManager.getDailyReward(day);

        // Empties the previous rewards before new containers are taken from Pools.
        rewardsContainer.freeChildren();

        for(ARewardPayload rewardPayload : dailyReward.getRewards()) {
            // A pooled container may carry settings from its last use; the three setters below
            // overwrite them.
            ClaimableRewardContainer claimableRewardContainer = Pools.obtain(ClaimableRewardContainer.class);

            claimableRewardContainer.setReward(rewardPayload);
            claimableRewardContainer.setOnClaim(getOnClick());
            // This is the card's state before updateState runs, and the state setters later
            // override it.
            claimableRewardContainer.setCurrentState(currentState);
            rewardsContainer.add(claimableRewardContainer);
        }
    }

    protected void updateState(int day) {
        disableAllViews();

        DailyStreakManager dailyStreakManager = API.get(DailyStreakManager.class);
        int currentDay = dailyStreakManager.getCurrentDay();

        // Example with current day 3: day 3 gets the current-day header and is claimed or
        // claimable, day 2 is claimed, and day 5 stays in progress.
        if(currentDay == day) {
            titleSegment.setBackground(getTitleBackgroundForCurrentDay());
            if(dailyStreakManager.isTodayRewardClaimed()) {
                setClaimedState();
            } else {
                setClaimableState();
            }

        } else {
            titleSegment.setBackground(getTitleBackgroundForOtherDay());
            // earlier days count as claimed, later days are still in progress
            if(currentDay > day) {
                setClaimedState();
            } else {
                setProgressState();
            }
        }

    }

    /**
     * Header for the current day; a subclass can override it along with the header for other days.
     */
    protected Drawable getTitleBackgroundForCurrentDay() {
        return Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#86d87d"));
    }

    protected Drawable getTitleBackgroundForOtherDay() {
        return Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#43a6f2"));
    }
}
