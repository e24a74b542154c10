/*
 * Builds an offset button that shows a localized claim caption above a reward count and icon. The
 * constructor stores the style and creates the labels and image before build(style), so they exist
 * when the inner content is laid out. setReward later fills the icon and count from a single
 * reward payload, while setText and setCount replace only the caption or only the count.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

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

	public RewardClaimButton(OffsetButton.Style style, GameFont claimGameFont, GameFont countGameFont, Color claimColor, Color countColor) {
		this.style = style;
		this.claimLabel = Labels.make(claimGameFont, claimColor, I18NKeys.CLAIM_CAMEL.getKey());
		this.amountLabel = Labels.make(countGameFont, countColor);
		this.rewardImage = new Image();
		this.rewardImage.setScaling(Scaling.fit);
		build(style);
	}

	@Override
	protected void buildInner(Table inner) {
		Table contentInner = new Table();
		contentInner.add(amountLabel).padBottom(10);
		// The reward icon sits in an 82 by 92 box, 28 units right of the count, and both are
		// raised by 10 units of bottom padding.
		contentInner.add(rewardImage).size(82,92).padBottom(10).spaceLeft(28);

		// The caption takes the first row, and the count and icon sit centred together on the
		// second.
		inner.add(claimLabel).expandX().pad(10);
		inner.row();
		inner.add(contentInner).expandX();
	}

	public void setText(String text) {
		claimLabel.setText(text);
	}

	public void setCount(int count) {
		this.amountLabel.setText(count);
	}

	public void setReward(ARewardPayload reward) {
		// The count shown comes from the reward; a later setCount replaces it.
		this.rewardImage.setDrawable(reward.getIcon());
		int count = reward.getCount();
		amountLabel.setText(count);
	}

}
