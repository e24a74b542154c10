/*
 * Lays out a notch-styled pack offer card. It pads the card, spaces the content and cost rows, and
 * builds a centred title above a boxed, ellipsised description. The title is framed by a tall
 * squircle top piece with a narrower squircle hanging below it, and a squircle strip runs along
 * the bottom. Both decoration pieces take their tint from getStyleColor(). Subclasses supply only
 * the title and description text, through the two abstract getters that are read while the title
 * segment is built.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.DynamicLabel;

public abstract class ANotchShopPackOfferWidget extends AShopPackOfferWidget {

	protected ILabel titleLabel;
	protected ILabel descriptionLabel;

	@Override
	protected void assembleCardLayout () {
		super.assembleCardLayout();
		// Padding order is top, left, bottom, right: 35 above, 38 on each side and 53 below.
		card.pad(35, 38, 53, 38);

		contentSegmentCell.spaceTop(34);
		costButtonCell.spaceTop(10);
	}

	@Override
	protected Table constructTitleSegment () {
		titleLabel = DynamicLabel.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), getOfferTitleText());
		titleLabel.setAlignment(Align.center);

		descriptionLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), getOfferDescriptionText());
		descriptionLabel.setAlignment(Align.center);
		descriptionLabel.setEllipsis(true);

		Table descriptionBox = new Table();

		descriptionBox.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000080")));
		// The box is capped at 600 wide, and the label has 60 units of padding on each side, which
		// leaves at most 480 units for text; with ellipsis on, longer text is cut short rather
		// than widening the box.
		descriptionBox.add(descriptionLabel).growX().pad(4, 60, 4, 60);

		Table titleTable = new Table();
		titleTable.defaults().space(20);

		// The title gets a fixed 800 by 65 cell, so its size does not depend on the length of the
		// text.
		titleTable.add(titleLabel).width(800).height(65);
		titleTable.row();
		titleTable.add(descriptionBox).minWidth(360).maxWidth(600);

		return titleTable;
	}

	@Override
	protected Table constructTitleDecorationLayout () {
		Image squircleTop = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(getStyleColor()));
		Image squircleBottom = new Image(Squircle.SQUIRCLE_25_BTM.getDrawable(getStyleColor()));

		Table bottomSquircleWrapper = new Table();
		bottomSquircleWrapper.setFillParent(true);
		// The negative bottom pad lets the 655-wide piece extend 43 units below the wrapper's
		// bottom edge, so it hangs beneath the 147-high top squircle.
		bottomSquircleWrapper.add(squircleBottom).expand().bottom().width(655).padBottom(-43);

		Table topSquircleWrapper = new Table();

		topSquircleWrapper.add(squircleTop).height(147).growX();
		// The wrapper is added as a plain child rather than a cell, so the fill-parent wrapper
		// overlays the whole table instead of taking a layout row.
		topSquircleWrapper.addActor(bottomSquircleWrapper);

		return topSquircleWrapper;
	}

	@Override
	protected void initAnimatedStarsLayer (AnimatedStarsLayer animatedStarsLayer) {
		animatedStarsLayer.addStar(0.19f, 0.8f, 70);
		animatedStarsLayer.addStar(0.22f, 0.7f, 42);

		animatedStarsLayer.addStar(0.4f, 0.65f, 40);

		animatedStarsLayer.addStar(0.55f, 0.4f, 60);
		animatedStarsLayer.addStar(0.8f, 0.5f, 60);
	}

	@Override
	protected Table constructBottomDecorationLayout () {
		Image bottomSquircle = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(getStyleColor()));

		Table bottomSquircleWrapper = new Table();
		bottomSquircleWrapper.add(bottomSquircle).growX();

		return bottomSquircleWrapper;
	}

	/**
	 * Read once, in constructTitleSegment, to fill the title label.
	 */
	protected abstract String getOfferTitleText ();

	protected abstract String getOfferDescriptionText ();

}
