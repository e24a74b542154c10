/*
 * Chest card for the ASM shop, built on ShopChestWidget. The title and icon come from the
 * ChestData stored in the game chest map under the item's name. The info button opens the ASM
 * chest info dialog with the item cost and a purchase callback. The background and inner layout
 * are replaced with a two-piece squircle frame and a title-over-icon stack.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerChestInfoDialog;

public class ASMShopChestWidget extends ShopChestWidget {

	@Override
	protected void initComponentsFromItemData(ShopOffersData.ShopItemData itemData) {
		super.initComponentsFromItemData(itemData);

		final String name = itemData.getName();
		ChestData chestData = GameData.get().getChestMap().get(name);
	}

	@Override
	protected void assembleCardLayout() {
		super.assembleCardLayout();
		innerCell.height(400);
		// The inner area is fixed at 400 units high; padding order is top, left, bottom, right.
		card.pad(10, 15, 33, 15);
	}

	@Override
	protected void setTitle(ShopOffersData.ShopItemData itemData) {
		final String name = itemData.getName();
		// Requires the item name to be a key in the chest map; setIcon repeats the same lookup.
		ChestData chestData = GameData.get().getChestMap().get(name);

		titleLabel.setText(chestData.getTitle());
	}


	@Override
	protected void setIcon(ShopOffersData.ShopItemData itemData) {
		final String name = itemData.getName();
		ChestData chestData = GameData.get().getChestMap().get(name);

		icon.setDrawable(chestData.getIcon());
	}

	@Override
	protected void onInfoButtonClick(ShopOffersData.ShopItemData itemData) {
		// Unlike setTitle and setIcon, this finds the chest through the first reward's name rather
		// than the item's own name, and it passes the item cost to the dialog.
		ChestPayload chestPayload = (ChestPayload) getItemData().getPayload().getRewards().first();
		String chestName = chestPayload.getName();
		ChestData chestData = GameData.get().getChestMap().get(chestName);

		DialogManager.show(ASMManagerChestInfoDialog.class).setData(chestData, () -> startTransaction(), itemData.getCost());
	}

	@Override
	protected void initAnimatedStarsLayer(AnimatedStarsLayer animatedStarsLayer) {
		animatedStarsLayer.addStar(0.22f, 0.73f, 70);
		animatedStarsLayer.addStar(0.76f, 0.5f, 47, false);
	}

	@Override
	protected Table initBackgroundDecorationLayer() {
		//background

		Image topSide = new Image(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#d5c4b9")));

		Image squircleBottomShadowImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
		Table squircleShadowTable = new Table();
		squircleShadowTable.setFillParent(true);
		// The shadow overlay fills the bottom piece and sits at its lower edge; it is added as a
		// later child, so it draws above that piece.
		squircleShadowTable.add(squircleBottomShadowImage).growX().expandY().bottom();

		Image bottomImage = new Image(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#d5c4b9")));
		Table bottomTable = new Table();
		bottomTable.add(bottomImage).growX().height(225);
		bottomTable.addActor(squircleShadowTable);

		Table backgroundTable = new Table();
		backgroundTable.setFillParent(true);

		// With expandY on both rows, the 100-high top piece is pushed to the top and the 225-high
		// bottom piece to the bottom, leaving any remaining height empty between them.
		backgroundTable.defaults().expandY();
		backgroundTable.add(topSide).growX().height(100).top();
		backgroundTable.row();
		backgroundTable.add(bottomTable).growX().bottom();

		return backgroundTable;
	}

	@Override
	protected void assembleInnerLayout() {
		// Clears whatever the parent placed in inner and rebuilds it without calling super.
		inner.clearChildren();
		inner.padBottom(3);

		inner.add(titleLabel).size(300, 100);
		inner.row();
		// The icon size follows inner's width: for a 400-wide inner, the icon cell is 240 wide and
		// 300 high.
		inner.add(icon).expand().size(Value.percentWidth(0.6f, inner), Value.percentWidth(0.75f, inner));
	}

	@Override
	protected ILabel getTitleLabel () {
		// Builds a white stroked-24 label without text; setTitle later fills titleLabel with the
		// chest title.
		return Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
	}
}
