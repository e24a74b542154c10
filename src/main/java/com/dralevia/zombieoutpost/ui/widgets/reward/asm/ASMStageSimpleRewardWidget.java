/*
 * Shows a stage row for any reward type, handing both the rendering and the state display to a
 * ClaimableRewardContainer. The row is pooled and filled by obtain through setData. Each view
 * change in the base class (progress, claimable, claimed) is forwarded to the matching state
 * setter on the container.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class ASMStageSimpleRewardWidget extends AASMStageRewardWidget<ARewardPayload> {

    /**
     * Created in constructRewardSegment and reused for every reward the pooled row shows.
     */
    protected ClaimableRewardContainer rewardContainer;

    static {
        // Registers a factory so Pooling.WIDGET_POOL can create rows of this class.
        Pooling.WIDGET_POOL.addPool(ASMStageSimpleRewardWidget::new, ASMStageSimpleRewardWidget.class);
    }

    public ASMStageSimpleRewardWidget() {

    }

    @Override
    public void setData(ARewardPayload reward, int index) {
        super.setData(reward, index);

        // The reward is passed on with false as the second argument.
        rewardContainer.setReward(reward, false);
    }

    @Override
    protected void assemble() {
        super.assemble();
        // Fixes the content cell, created by the base assemble, at 146 high; this must run after
        // super.assemble().
        contentCell.height(146f);
    }

    @Override
    protected Table constructRewardSegment() {
        // Touches are disabled on the container so taps are not handled by it or its children.
        rewardContainer = new ClaimableRewardContainer();
        rewardContainer.setTouchable(Touchable.disabled);
        Table table = new Table();
        table.add(rewardContainer).grow();
        return table;
    }

    @Override
    protected void setClaimableView() {
        super.setClaimableView();
       rewardContainer.setClaimableState();
    }

    @Override
    protected void setProgressView() {
        super.setProgressView();
        rewardContainer.setProgressState();
    }

    @Override
    protected void setClaimedView() {
        super.setClaimedView();
        rewardContainer.setClaimedState();
    }

    /**
     * Takes a pooled row and fills it; any failure is rethrown as a RuntimeException naming this
     * class.
     */
    public static ASMStageSimpleRewardWidget obtain(ARewardPayload reward, int index) {
        try {
            final ASMStageSimpleRewardWidget widget = Pooling.WIDGET_POOL.obtain(ASMStageSimpleRewardWidget.class);
            widget.setData(reward, index);
            return widget;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create instance of " + ASMStageSimpleRewardWidget.class, e);
        }
    }
}
