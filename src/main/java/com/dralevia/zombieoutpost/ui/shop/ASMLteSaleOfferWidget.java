/*
 * Shop offer card for an ASM event sale. An LTE activation event triggers a build from the current
 * item data unless the built flag is set. Two helpers assemble the parts. One is a title band with
 * the localised sale heading on a top squircle. The other is a content band holding the reward
 * widgets and a cost button, drawn over a clipped spine background chosen by the current ASM rush
 * map.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.LTEActivatedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.reward.asm.ASMSaleRewardWidget;

public class ASMLteSaleOfferWidget extends AShopOfferWidget {


	private boolean built;

	@EventHandler
	public void onLTEActivatedEvent(LTEActivatedEvent event) {
		// Skips the build when built is true; otherwise the card is built from whatever
		// getItemData() returns at that moment.
		if (built) {
			return;
		}

		buildFromItemData(getItemData());
	}

	@Override
	public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
		super.buildFromItemData(itemData);


	}

	private Table constructTitleSegment () {
		final ILabel titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.EVENT_SALE_UPPERCASE.getKey());

		final Table titleSegment = new Table();

		titleSegment.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#866f98")));
		titleSegment.add(titleLabel).padBottom(10);

		return titleSegment;
	}

	private Table constructContentSegment () {
		final CostOffsetButton costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
		// Tapping the button starts the purchase directly; there is no confirmation step here.
		costButton.setOnClick(this::startTransaction);
		costButton.setCost(getCost());

		final Table rewardTable = new Table();
		// Every reward cell is 215 square with 40 units between cells, so three rewards need 3 x
		// 215 + 2 x 40 = 725 units of width.
		rewardTable.defaults().size(215).space(40);

		for (ARewardPayload rewardPayload : getItemData().getPayload().getRewards()) {
			rewardTable.add(ASMSaleRewardWidget.MAKE(rewardPayload));
		}

		SpineActor backgroundAnimation = new SpineActor();
		backgroundAnimation.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		// The skeleton is looked up by the fixed asset name together with the current rush model's
		// map name, so the background follows the active map.
		backgroundAnimation.setFromAssetRepository("asm-shop-offer-bg", ASMRushController.get().getModel().getMapName());
		backgroundAnimation.playAnimation("animation");

		backgroundAnimation.setSpineScale(0.4f, 500, 150);

		Table animationClipWrapper = new Table();
		// Clipping keeps the scaled animation from drawing outside this wrapper; the outer
		// wrapper's 8-unit pads on the sides and bottom inset it within the segment.
		animationClipWrapper.setClip(true);
		animationClipWrapper.add(backgroundAnimation).grow();

		Table animationWrapper = new Table();
		animationWrapper.setFillParent(true);
		animationWrapper.add(animationClipWrapper).grow().pad(0, 8, 8, 8);

		final Table contentSegment = new Table();

		contentSegment.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#9f86ae")));
		// Added as a child before any cell, so the animation draws beneath the reward table and
		// cost button that follow.
		contentSegment.addActor(animationWrapper);
		contentSegment.pad(50);

		contentSegment.add(rewardTable).grow();

		// The cost button shares the row with the reward table, taking a fixed 300 by 164 cell to
		// its right while the rewards grow into the remaining space.
		contentSegment.add(costButton).width(300).height(164);

		return contentSegment;
	}

}
