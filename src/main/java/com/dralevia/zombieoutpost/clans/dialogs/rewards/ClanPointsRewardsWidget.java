/*
 * Displays one clan-war points milestone as a pooled row of up to four reward containers that can
 * be in a progress, claimable or claimed state. setData copies the input into the widget's own
 * Data, derives the row flags, fills the row with containers from the widget pool and applies one
 * state to all of them. setEmpty resets the containers and frees them back to the pool. A claim
 * runs through tryClaimingRow, from a click on the row or from any container's claim action. It
 * updates the flags, marks every container claimed, sends the claim to ClanWarPointRewardsSystem
 * and then runs the callback.
 */
package com.dralevia.zombieoutpost.clans.dialogs.rewards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.clanwar.ClanWarPointRewardsSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class ClanPointsRewardsWidget extends BorderedTable implements IDataContainer<ClanPointsRewardsWidget.Data> {

    /**
     * Caps the rewards shown per row; any rewards beyond the first four in the payload are not
     * displayed.
     */
    private static final int WIDGETS_PER_ROW = 4;

    static {
        // Registers a factory so the widget pool can create instances of this row.
        Pooling.WIDGET_POOL.addPool(ClanPointsRewardsWidget::new, ClanPointsRewardsWidget.class);
    }
    
    private final WidgetsContainer<ClaimableRewardContainer> rewardWidgets;
    /**
     * The widget's own copy, filled by setFrom, so later changes to the caller's Data fields or
     * reward list do not reach it.
     */
    private final Data data = new Data();

    private Runnable onClaimedCallback;

    /**
     * The two flags are never both true: setData derives claimable only when not claimed, and each
     * claim path clears claimable.
     */
    private boolean rowClaimed;
    private boolean rowClaimable;

    public ClanPointsRewardsWidget() {
        this.setPressedScale(0.98f);
        this.set(
                Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
                Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#4a3427"))
        );

        rewardWidgets = WidgetsContainer.makeHorizontal();
        rewardWidgets.defaults().size(189, 194).space(23);

        Image arrowImage = new Image(Resources.getDrawable("ui-clans-pass-arrow"));
        Table arrowTable = new Table();
        arrowTable.setFillParent(true);
        // The negative left padding makes the arrow stick out past the row's left edge.
        arrowTable.add(arrowImage).size(54, 115).expand().left().padLeft(-45);

        // Children are added in drawing order: background first, then the reward row, the bottom
        // shadow and the border, with the arrow last so it draws above everything.
        addActor(constructBackground());

        pad(35, 45, 35, 45).defaults().space(40);

        add(rewardWidgets).expand().left();

        Image bottomShadow = new Image(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000030")));
        Table bottomShadowTable = new Table();
        bottomShadowTable.setFillParent(true);
        bottomShadowTable.add(bottomShadow).growX().expandY().bottom().padLeft(4).padRight(4);
        addActor(bottomShadowTable);

        bringBorderFront();

        addActor(arrowTable);
    }

    public boolean isRowClaimed() {
        return rowClaimed;
    }

    public void setOnClaimedCallback(Runnable onClaimedCallback) {
        this.onClaimedCallback = onClaimedCallback;
    }

    private Table constructBackground() {
        Image cloudImage = new Image(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#dccbc1")));
        Image tabImage = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#dccbc1")));

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);

        backgroundTable.add(tabImage).size(75, 20).expand().right().top().padTop(20).padRight(-35);
        backgroundTable.add(cloudImage).growY().width(400).pad(8);

        return backgroundTable;
    }

    private void setClaimed() {
        for (ClaimableRewardContainer widget : rewardWidgets.getWidgets()) {
            widget.setClaimedState();
        }
    }

    private void setClaimable() {
        for (ClaimableRewardContainer widget : rewardWidgets.getWidgets()) {
            widget.setClaimableState();
        }
    }

    public void tryClaimingRow() {
        // The guard makes repeat calls do nothing, so only the first of the row click or any
        // container's claim action counts. The flags are set first, so calls made afterwards,
        // including from the callback, stop here.
        if (!rowClaimable || rowClaimed) return;

        rowClaimable = false;
        rowClaimed = true;

        setClaimed();

        ClanWarPointRewardsSystem system = API.get(ClanWarPointRewardsSystem.class);

        // Without a registered system the row still shows as claimed, but no claim is sent.
        if (system != null) {
            system.claimMilestone(data.getRewardId(), data.getRewards(), null);
        }

        if (onClaimedCallback != null) {
            onClaimedCallback.run();
        }
    }

    public String getMilestoneId() {
        return data.getRewardId();
    }

    /**
     * Marks the row claimed without contacting the rewards system or running the callback.
     */
    public void setStateClaimed() {
        if (rowClaimed) return;

        rowClaimable = false;
        rowClaimed = true;

        setClaimed();
    }

    @Override
    public void setData(Data input) {
        // setEmpty also clears onClaimedCallback, so setOnClaimedCallback must be called after
        // setData.
        setEmpty();

        if (input == null) return;

        data.setFrom(input);

        rowClaimed = data.isClaimed();
        // Example: input with claimed true and claimable true gives rowClaimed true and
        // rowClaimable false.
        rowClaimable = !rowClaimed && data.isClaimable();

        if (rowClaimable) {
            // Only claimable rows react to a click; setEmpty has already removed any earlier
            // handler.
            setOnClick(this::tryClaimingRow);
        }

        Array<ARewardPayload> rewards = data.getRewards().getRewards();

        // Example: six rewards show four containers. A null among the first four is skipped and
        // not replaced, so that row shows three.
        int maxWidgets = Math.min(WIDGETS_PER_ROW, rewards.size);

        for (int i = 0; i < maxWidgets; i++) {
            ARewardPayload reward = rewards.get(i);

            if (reward == null) continue;

            ClaimableRewardContainer widget = Pooling.WIDGET_POOL.obtain(ClaimableRewardContainer.class);
            widget.addListener(UIUtils.getTouchdownConsumeListener());

            widget.setReward(reward);
            widget.setOnClaim(this::tryClaimingRow);

            rewardWidgets.add(widget);
        }

        // A row that is neither claimed nor claimable applies no state here, so its containers
        // keep the state they had when obtained.
        if (rowClaimed) {
            setClaimed();
        } else if (rowClaimable) {
            setClaimable();
        }
    }

    @Override
    public void setEmpty() {
        setOnClick(null);

        // Each container is put back in the progress state and loses its claim handler before
        // being freed, so a reused container does not keep this row's claim action.
        for (ClaimableRewardContainer widget : rewardWidgets.getWidgets()) {
            widget.setProgressState();
            widget.setOnClaim(null);
        }
        rewardWidgets.freeChildren();

        rowClaimable = false;
        rowClaimed = false;

        this.onClaimedCallback = null;

        data.reset();
    }

    public static class Data implements Pool.Poolable {

        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        private final RewardPayload rewards = new RewardPayload();
        private boolean isClaimed;
        private boolean isClaimable;
        private String rewardId;

        public RewardPayload getRewards() {
            return rewards;
        }

        public boolean isClaimed() {
            return isClaimed;
        }

        public void setClaimed(boolean claimed) {
            isClaimed = claimed;
        }

        public boolean isClaimable() {
            return isClaimable;
        }

        public void setClaimable(boolean claimable) {
            isClaimable = claimable;
        }

        public String getRewardId() {
            return rewardId;
        }

        public void setRewardId(String rewardId) {
            this.rewardId = rewardId;
        }

        public void setFrom(Data input) {
            if (input == null || input == this) {
                reset();
                return;
            }

            // Copies the list's contents rather than the list itself; the reward objects are
            // shared with the input.
            rewards.getRewards().clear();
            rewards.getRewards().addAll(input.rewards.getRewards());
            rewards.setRestore(input.rewards.isRestore());
            rewards.setSilent(input.rewards.isSilent());

            isClaimed = input.isClaimed;
            isClaimable = input.isClaimable;
            rewardId = input.rewardId;
        }

        @Override
        public void reset() {
            // Restores the defaults that setData relies on: an empty reward list, both flags false
            // and no id.
            rewards.getRewards().clear();
            rewards.setRestore(false);
            rewards.setSilent(false);

            isClaimed = false;
            isClaimable = false;
            rewardId = null;
        }
    }
}
