/*
 * Displays one reward as a bordered icon stacked over a particle shine, with an "X<count>" label
 * below. setFromReward fills the icon and label from a payload; for undecided item payloads it
 * shows the fixed item count instead of getCount. setScale does not scale the actor at all. It
 * stores a value that, together with the widget's effective alpha, is written into the particle's
 * scope values every time the stack draws.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class RewardIconWidget extends Table {
    private ARewardPayload reward;

    private Image iconImage;
    private Cell<Image> iconCell;
    private Label countLabel;

    private float scale = 1f;

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public RewardIconWidget() {
        // Each widget obtains its own particle effect, and the stack's draw override feeds it
        // values.
        ParticleActor backgroundShine = ParticleActor.obtain("arrows-up-vfx");
        backgroundShine.setResetBlendMode(true);

        iconImage = new Image();
        iconImage.setScaling(Scaling.fit);

        Table iconTable = new Table();
        iconTable.setFillParent(true);

        iconCell = iconTable.add(iconImage).grow();

        countLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, ColorLibrary.WHITE.getColor(), "0");

        Table labelTable = new Table();
        labelTable.add(countLabel);

        Table shineTable = new Table();
        shineTable.add(backgroundShine);

        // Each draw passes the particle two scope values: slot 0 gets the widget alpha times
        // parentAlpha, so fading the widget also fades the shine, and slot 1 gets the stored
        // scale.
        Stack contentStack = new Stack() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                backgroundShine.setScopeValue(0, getColor().a * parentAlpha);
                backgroundShine.setScopeValue(1, scale);
            }
        };

        // A Stack draws its children in the order they are added, so the shine stays behind the
        // icon.
        contentStack.add(shineTable);
        contentStack.add(iconTable);

        add(contentStack);
        row();
        // The 70 px top pad sets the gap between the icon stack and the count label.
        add(labelTable).padTop(70);
    }

    /**
     * This overrides Actor.setScale without calling super, so the widget's own scaleX and scaleY
     * never change. The value only reaches the particle, through draw.
     */
    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    public ARewardPayload getReward() {
        return reward;
    }

    /**
     * A count of 5 is shown as "X5". The payload itself is kept for getReward.
     */
    public void setFromReward(ARewardPayload reward) {
        int count = reward instanceof UndecidedItemPayload ? ((UndecidedItemPayload) reward).getFixedItemCount() :
                reward.getCount();

        this.reward = reward;
        countLabel.setText("X" + count);
        iconImage.setDrawable(UIUtils.getBorderedDrawable(reward));
    }

    /**
     * The shown count is the base count times the multiplier, so 5 with a multiplier of 2 shows
     * "X10". The stored reward is still the original payload. Multiplication is plain int
     * arithmetic, so a very large product wraps around.
     */
    public void setFromReward(ARewardPayload reward, int rewardMultiplier) {
        int count = reward instanceof UndecidedItemPayload ? ((UndecidedItemPayload) reward).getFixedItemCount() :
                reward.getCount();
        int multipliedCount = count * rewardMultiplier;

        this.reward = reward;
        countLabel.setText("X" + multipliedCount);
        iconImage.setDrawable(UIUtils.getBorderedDrawable(reward));
    }
}
