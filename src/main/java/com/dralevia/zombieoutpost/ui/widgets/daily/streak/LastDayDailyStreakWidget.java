/*
 * Specializes the daily-streak widget for the final streak day. It overlays a shine strip on the
 * inherited title and builds a content area with two reward rows, "special" and regular, over a
 * backdrop of grey blobs. updateReward fills both rows from the streak manager's reward for a day,
 * and shows the special row only when that day has entries. The three state setters let the
 * superclass update its part, then update the special containers it does not own.
 * constructContentSegment must run before updateReward, because it creates both containers and the
 * placeholder cell that updateReward fills.
 */
package com.dralevia.zombieoutpost.ui.widgets.daily.streak;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class LastDayDailyStreakWidget extends DailyStreakWidget {

    /**
     * Empty first cell of the content table. updateReward swaps the special wrapper in or out of
     * it, so when there are no special rewards the regular row is laid out with no leading gap.
     */
    private Cell<Table> specialRewardsContainerCell;

    private WidgetsContainer<ClaimableRewardContainer> specialRewardsContainer;
    /**
     * Holds the special row together with the plus icon, so the two always appear or disappear as
     * one actor.
     */
    private Table specialRewardsWrapper;

    @Override
    protected Table constructTitleSegment() {
        // One-pixel white region tinted and stretched by its cell (fillX, height 8) into a bar
        // under the two shine squircles.
        final Image bar = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#a1541f")));

        ShineWidget shine = new ShineWidget();
        shine.getLeftImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#ffe383")));
        shine.getRightImage().setDrawable(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#cc823d")));
        shine.getLeftShineCell().width(177f).padLeft(35f).padTop(24f);
        shine.getRightShineCell().width(217f).padRight(22f).padBottom(17f);
        shine.row();
        shine.add(bar).fillX().height(8f).colspan(2);

        // The superclass segment is built first and the shine is added as a loose actor, so it is
        // drawn over the title without taking a layout cell.
        Table titleSegment = super.constructTitleSegment();
        titleSegment.addActor(shine);

        return titleSegment;
    }

    @Override
    protected Table constructContentSegment() {

        Color blobContainerColor = Color.valueOf("#cecece");

        Image topRightBlob = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(blobContainerColor));
        topRightBlob.setSize(100f, 70f);
        topRightBlob.setPosition(0, 50f);

        Image topSmallBlob = new Image(Squircle.SQUIRCLE_15.getDrawable(blobContainerColor));
        topSmallBlob.setWidth(80f);
        topSmallBlob.setPosition(60f, 0f);

        Table topBlobTable = new Table();
        topBlobTable.addActor(topRightBlob);
        topBlobTable.addActor(topSmallBlob);

        Image bottomLeftBlob = new Image(Squircle.SQUIRCLE_45_LEFT.getDrawable(blobContainerColor));
        bottomLeftBlob.setSize(230f, 100f);
        bottomLeftBlob.setPosition(-230f, -100f);

        Image bottomMidBlob = new Image(Squircle.SQUIRCLE_35_LEFT.getDrawable(blobContainerColor));
        bottomMidBlob.setSize(100f, 80f);
        bottomMidBlob.setPosition(-100f, -160f);

        Image bottomSmallBlob = new Image(Squircle.SQUIRCLE_15.getDrawable(blobContainerColor));
        bottomSmallBlob.setWidth(90f);
        bottomSmallBlob.setPosition(-360f, -65f);

        Table bottomBlobTable = new Table();
        bottomBlobTable.addActor(bottomLeftBlob);
        bottomBlobTable.addActor(bottomMidBlob);
        bottomBlobTable.addActor(bottomSmallBlob);

        Table blobTable = new Table();
        blobTable.setFillParent(true);
        // The top group sits at the bottom-left of its cell and the bottom group at the top-right;
        // the blob offsets inside each group, some negative, spread the shapes out from those
        // anchors.
        blobTable.add(topBlobTable).expand().bottom().left().padBottom(80f).padLeft(8f);
        blobTable.add(bottomBlobTable).expand().top().right();

        specialRewardsContainer = WidgetsContainer.makeHorizontal();
        specialRewardsContainer.defaults().size(175f).space(26f);

        Image specialPlusIcon = new Image(Resources.getDrawable("ui-daily-streak-plus-icon"));

        specialRewardsWrapper = new Table();
        specialRewardsWrapper.defaults().space(55f);
        specialRewardsWrapper.add(specialRewardsContainer);
        specialRewardsWrapper.add(specialPlusIcon);

        rewardsContainer = WidgetsContainer.makeHorizontal();
        rewardsContainer.defaults().size(175f).space(26f);

        Table table = new Table();
        specialRewardsContainerCell = table.add();
        table.add(rewardsContainer);
        // blobTable fills the content table and is sent to the back; addActor alone would draw it
        // after, and so over, both reward rows.
        table.addActor(blobTable);
        blobTable.toBack();

        return table;
    }

    @Override
    public Table initClaimedView() {
        Table claimedView = super.initClaimedView();

        // The checkmark cell is created by the superclass's initClaimedView, so it can only be
        // resized after that call returns.
        claimedViewCheckmarkCell.size(200f);

        return claimedView;
    }

    @Override
    protected void updateReward(int day) {
        DailyStreakManager streakManager = API.get(DailyStreakManager.class);
        RewardPayload reward = streakManager.getDailyReward(day);

        // Both rows are emptied before refilling, so calling this again for another day does not
        // stack that day's rewards onto the previous ones.
        specialRewardsContainer.freeChildren();
        rewardsContainer.freeChildren();

        for (ARewardPayload payload : reward.getRewards()) {
            ClaimableRewardContainer claimableRewardContainer = Pools.obtain(ClaimableRewardContainer.class);
            claimableRewardContainer.setReward(payload);
            claimableRewardContainer.setOnClaim(getOnClick());
            // Each new container starts in the widget's current state, so rewards built while the
            // widget is already claimed or claimable match it without another setter call.
            claimableRewardContainer.setCurrentState(currentState);

            if (payload.isSpecial()) {
                specialRewardsContainer.add(claimableRewardContainer);
            } else {
                rewardsContainer.add(claimableRewardContainer);
            }
        }

        // Example: a day with one special and two regular rewards puts the wrapper in the first
        // cell with 22 spacing; a day with no special rewards leaves the cell empty with spacing
        // 0, so no gap remains before the regular row.
        if (specialRewardsContainer.getWidgets().size == 0) {
            specialRewardsContainerCell.setActor(null).space(0);
        } else {
            specialRewardsContainerCell.setActor(specialRewardsWrapper).space(22f);
        }
    }

    @Override
    public void setClaimedState() {
        super.setClaimedState();

        // The special containers live only in this subclass; in the claimed state they are
        // switched to their progress state here.
        for (ClaimableRewardContainer container : specialRewardsContainer.getWidgets()) {
            container.setProgressState();
        }
    }

    @Override
    public void setClaimableState() {
        super.setClaimableState();

        for (ClaimableRewardContainer container : specialRewardsContainer.getWidgets()) {
            container.setClaimableState();
        }
    }

    @Override
    public void setProgressState() {
        super.setProgressState();

        for (ClaimableRewardContainer container : specialRewardsContainer.getWidgets()) {
            container.setProgressState();
        }
    }

    @Override
    protected Drawable getTitleBackgroundForCurrentDay() {
        // Both title getters return the same drawable, so the last day's title looks the same
        // whether or not it is the current day.
        return Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ffbc43"));
    }

    @Override
    protected Drawable getTitleBackgroundForOtherDay() {
        return Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ffbc43"));
    }

}
