/*
 * A shop card for chest offers that shows a title above a bottom-aligned icon, with an info button
 * and animated stars drawn over a layered squircle background. The components are created in
 * initComponentsFromItemData and placed by assembleInnerLayout and assembleCardLayout, so the
 * components must exist before either layout method runs. The cost button, the info button and the
 * icon never buy directly. Each opens ShopChestInfoDialog, which gets startTransaction as its
 * callback. startTransaction marks every chest reward to auto-open unless the player is on the
 * home screen, then lets the superclass run the purchase.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.shop.ShopChestInfoDialog;

public class ShopChestWidget extends ASimpleShopWidget {
	protected Image icon;
	protected Cell<Image> iconCell;
	protected Cell<ILabel> titleLabelCell;
	/**
	 * Stars drawn above the card. assembleCardLayout adds this layer last, so it sits on top of
	 * the info button.
	 */
	private AnimatedStarsLayer starsLayer;
	protected ILabel titleLabel;

	/**
	 * A fill-parent overlay table whose only job is to pin the info button to the card's top-right
	 * corner.
	 */
	protected Table infoButtonWrapper;
	protected Cell<PressableTable> infoButtonCell;
	protected PressableTable infoButton;

	@Override
	public void buildFromItemData (ShopOffersData.ShopItemData itemData) {
		super.buildFromItemData(itemData);
		// A "small" tag gives a 500-unit inner area. Any other tag set gives 650.
		if (itemData.getTags().contains("small")) {
			innerCell.height(500);
		} else {
			innerCell.height(650);
		}

		// This runs after the superclass build and the height change, because it places titleLabel
		// and icon, which must already exist.
		assembleInnerLayout();
	}

	@Override
	protected void initComponentsFromItemData (ShopOffersData.ShopItemData itemData) {
		super.initComponentsFromItemData(itemData);

		starsLayer = new AnimatedStarsLayer();
		initAnimatedStarsLayer(starsLayer);

		titleLabel = getTitleLabel();
		titleLabel.setAlignment(Align.center);
		titleLabel.setEllipsis(true);

		// The price button opens the info dialog instead of buying. The purchase happens only when
		// the dialog calls back into startTransaction.
		costButton.setOnClick(()-> {
			onInfoButtonClick(itemData);
		});

		infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
		infoButton.setClickBoxPad(130, 110);
		infoButton.setOnClick(()-> {
			onInfoButtonClick(itemData);
		});

		// This table fills the card, so expand().right().top() places the 60-unit button in the
		// corner, 15 units in from each edge.
		infoButtonWrapper = new Table();
		infoButtonWrapper.setFillParent(true);
		infoButtonCell = infoButtonWrapper.add(infoButton).size(60).expand().right().top().pad(15);

		icon = new Image();
		// fillX scales the image to the width of its cell, which is 60% of inner. Bottom alignment
		// keeps the art on the bottom edge.
		icon.setScaling(Scaling.fillX);
		icon.setAlign(Align.bottom);
		icon.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onInfoButtonClick(itemData);
			}
		});

		setTitle(itemData);
		setIcon(itemData);
	}

	/**
	 * The first two arguments are fractional positions within the layer. Subclasses can override
	 * this to place their own stars.
	 */
	protected void initAnimatedStarsLayer (AnimatedStarsLayer layer) {
		layer.addStar(0.74f, 0.62f, 70);
		layer.addStar(0.8f, 0.68f, 47, false);
	}

	@Override
	protected Table initBackgroundDecorationLayer () {
		Image topImage = new Image(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#d5c4b9")));
		Image bottomLeftImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d5c4b9")));

		Table topTable = new Table();
		topTable.add(topImage).growX().height(100);
		topTable.row();
		topTable.add(bottomLeftImage).expandX().right().width(Value.percentWidth(0.26f, topTable)).height(45);

		Image decorationTopImage = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#aea094")));
		Image decorationBottomImage = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#aea094")));
		Table decorationWrapper = new Table();
		decorationWrapper.add(decorationTopImage).width(Value.percentWidth(0.68f, decorationWrapper));
		decorationWrapper.row();
		decorationWrapper.add(decorationBottomImage).right().width(Value.percentWidth(0.15f, decorationWrapper)).padRight(-4).padTop(-15);

		Image shadowImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
		Table shadowTable = new Table();
		shadowTable.setFillParent(true);
		shadowTable.pad(2);
		shadowTable.add(shadowImage).growX().expandY().bottom();

		Image bottomRightImage = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d5c4b9")));
		Image bottomImage = new Image(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#d5c4b9")));
		Table bottomTable = new Table();
		bottomTable.add(bottomRightImage).expandX().left().width(Value.percentWidth(0.26f, bottomTable)).height(45);
		bottomTable.row();
		bottomTable.add(bottomImage).growX().height(140);
		// The shadow is added as an actor rather than a cell, so it fills and overlays the bottom
		// band instead of taking layout space. It stays on the bottom edge inside a 2-unit pad.
		bottomTable.addActor(shadowTable);

		Table wrapper = new Table();
		wrapper.setFillParent(true);
		wrapper.pad(1);
		wrapper.add(topTable).growX();
		wrapper.row();
		// expand plus bottom pushes the accent pieces down through the free middle space, so they
		// end 35 units above the bottom band.
		wrapper.add(decorationWrapper).growX().expand().bottom().padBottom(35);
		wrapper.row();
		wrapper.add(bottomTable).growX();

		return wrapper;
	}

	@Override
	public void startTransaction () {
		// Chest rewards get auto-open set to true everywhere except HOME, and false on HOME. Other
		// reward types are left alone. This happens before super.startTransaction so the payload
		// already carries the flag.
		Navigation.NavigationState navigationState = API.get(Navigation.class).getState();
		for (ARewardPayload reward : payload.getRewards()) {
			if (reward instanceof ChestPayload) {
				((ChestPayload) reward).setAutoOpen(navigationState != Navigation.NavigationState.HOME);
			}
		}

		super.startTransaction();
	}

	@Override
	protected void assembleInnerLayout () {
		// Clearing first means a repeated call does not stack duplicate title and icon cells.
		inner.clearChildren();
		inner.padBottom(27);

		// The title is fixed at 350 units. The ellipsis enabled earlier truncates anything longer.
		titleLabelCell = inner.add(titleLabel).width(350);
		inner.row();
		iconCell = inner.add(icon).expand().bottom().width(Value.percentWidth(0.6f, inner));
	}

	@Override
	protected void assembleCardLayout () {
		super.assembleCardLayout();

		// The pads are top 10, left 15, bottom 45 and right 15. Overlays added after
		// bringBorderFront are drawn in insertion order, so the stars end up above the info
		// button.
		card.pad(10, 15, 45, 15);
		card.bringBorderFront();
		card.addActor(infoButtonWrapper);
		card.addActor(starsLayer);
	}

	protected void setIcon (ShopOffersData.ShopItemData itemData) {
		String iconName = itemData.getIconName();
		// With no icon name, the image keeps no drawable and the icon cell stays empty.
		if (iconName == null) return;
		icon.setDrawable(Resources.getDrawable(iconName));
	}

	protected void setTitle (ShopOffersData.ShopItemData itemData) {
		titleLabel.setText(itemData.getTitle());
	}

	protected void onInfoButtonClick (ShopOffersData.ShopItemData itemData) {
		// The source actor is set before the dialog opens, so the purchase flow started from the
		// dialog refers to this card.
		payload.setSourceActor(this);
		ShopChestInfoDialog infoDialog = DialogManager.show(ShopChestInfoDialog.class);
		infoDialog.setData(payload, itemData.getCost(), this::startTransaction);
	}

	/**
	 * Subclasses can override this to use a different font or color.
	 */
	protected ILabel getTitleLabel () {
		return Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
	}
}
