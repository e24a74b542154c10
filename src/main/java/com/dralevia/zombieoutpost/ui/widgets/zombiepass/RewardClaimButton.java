/*
 * A reward button shows a localized "claim" caption above a row holding a reward amount and its
 * icon. setReward fills both the icon and the amount from a reward payload. setText and setCount
 * change the caption or the number on their own.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class RewardClaimButton extends OffsetButton {

    private final ILabel claimLabel;
    private final Label amountLabel;
    private final Image rewardImage;

    public RewardClaimButton(Style style, GameFont font, GameFont amountFont, Color fontColor, Color amountcolor) {
        // The style goes into the inherited field, and all three widgets are created, before
        // build(style) runs, because buildInner adds those widgets to the table.
        this.style = style;

        claimLabel = Labels.make(font, fontColor, I18NKeys.CLAIM_CAMEL.getKey());

        amountLabel = Labels.make(amountFont, amountcolor);

        rewardImage = new Image();
        // Scaling.fit keeps the icon's aspect ratio inside the 82 by 92 cell that buildInner gives
        // it.
        rewardImage.setScaling(Scaling.fit);

        build(style);
    }

    @Override
    protected void buildInner(Table buttonTable) {
        // The layout has two rows: the claim label across the top, then a centered row with the
        // amount on the left and the icon 28 pixels to its right.
        Table centralTable = new Table();
        centralTable.add(amountLabel).padBottom(10f);
        centralTable.add(rewardImage).size(82f, 92f).padBottom(10f).spaceLeft(28f);

        buttonTable.add(claimLabel).expandX().pad(10f);
        buttonTable.row();
        buttonTable.add(centralTable).expandX();
    }

    public void setText(String text) {
        claimLabel.setText(text);
    }

    public void setCount(int count) {
        amountLabel.setText(count);
    }

    /**
     * Replaces both the icon and the amount; a later setCount call overwrites only the number
     * shown here.
     */
    public void setReward(ARewardPayload reward) {
        rewardImage.setDrawable(reward.getIcon());

        int count = reward.getCount();

        amountLabel.setText(count);
    }
}
