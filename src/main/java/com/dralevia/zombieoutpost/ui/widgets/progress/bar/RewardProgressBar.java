/*
 * Lays out a gray rounded panel with a bordered progress bar on the left and a slot on the right.
 * The slot shows up to two reward icons, or a green check mark after disableRewards. showRewards
 * and disableRewards both clear the slot before refilling it. claimReward and animateIcon only
 * play feedback animations, and callers reach the bar itself through getProgressBar.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RewardProgressBar extends Table {

    private final ProgressBarWithBorder progressBar;

    private final Image rewardImage;
    private final Image secondaryRewardImage;

    /**
     * Holds either the reward images or the check mark, never both, because each refill clears it
     * first.
     */
    private final Table rewardIconWrap;

    private final Table checkMark;

    public Image getRewardImage() {
        return rewardImage;
    }

    public RewardProgressBar() {
        progressBar = new ProgressBarWithBorder("ui-white-squircle-25", "ui-white-squircle-19", "ui-white-squircle-border-25", ColorLibrary.WHITE.getColor(), ColorLibrary.PICTON_BLUE.getColor(), ColorLibrary.LOCHMARA.getColor());
        progressBar.setFillPadding(5);

        rewardImage = new Image();
        rewardImage.setScaling(Scaling.fit);
        secondaryRewardImage = new Image();
        secondaryRewardImage.setScaling(Scaling.fit);
        rewardIconWrap = new Table();
        rewardIconWrap.defaults().size(50);

        // Built once and reused on every disableRewards call instead of being recreated.
        this.checkMark = constructCheckMark();

        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));
        defaults().space(8);

        pad(35, 25, 35, 25);
        add(progressBar).height(52).growX();
        add(rewardIconWrap);
    }

    private Table constructCheckMark() {
        Image image = new Image(Resources.getDrawable("ui-checkmark-stroke"), Scaling.fit);

        Table result = new Table();
        result.setBackground(Squircle.SQUIRCLE_15.getDrawable(ColorLibrary.MAY_GREEN.getColor()));

        result.add(image).size(42).pad(7);

        return result;
    }

    /**
     * The array must hold at least one reward, because first() on an empty libGDX Array throws.
     * Only the first two entries are shown, and any extras are ignored.
     */
    public void showRewards(Array<ARewardPayload> rewards) {
        rewardIconWrap.clearChildren();

        ARewardPayload rewardPayload = rewards.first();

        rewardImage.setDrawable(rewardPayload.getIcon());

        rewardIconWrap.add(rewardImage);

        if (rewards.size > 1) {
            ARewardPayload secondary = rewards.get(1);

            secondaryRewardImage.setDrawable(secondary.getIcon());

            rewardIconWrap.add(secondaryRewardImage);
        }
    }

    public void disableRewards() {
        rewardIconWrap.clearChildren();

        rewardIconWrap.add(checkMark);
    }

    public void claimReward() {
        MiscUtils.boinkActor(rewardIconWrap);
    }

    /**
     * Returns the bordered bar typed as its ProgressBar supertype, so callers can drive progress
     * without depending on the border details.
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void animateIcon() {
        // Clearing pending actions restarts the pulse instead of stacking scale actions, and the
        // center origin makes the scaling grow from the middle. The sequence is a 0.3s wait, a
        // 0.3s scale up to 1.3x, then a 0.2s scale back to 1x.
        rewardImage.clearActions();
        rewardImage.setOrigin(Align.center);
        rewardImage.addAction(Actions.sequence(Actions.delay(0.3f), Actions.scaleTo(1.3f, 1.3f, 0.3f), Actions.scaleTo(1f, 1f, 0.2f)));
    }
}
