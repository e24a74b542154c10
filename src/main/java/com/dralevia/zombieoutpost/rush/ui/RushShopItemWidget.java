/*
 * Builds one rush-shop card: a header with the reward's title over a faint shine, a preview of the
 * reward, a remaining/limit counter and a buy button priced in rush coin. setData must be called
 * before the card is usable. It stores the reward, rebuilds the preview through the overridable
 * setRewardView, refreshes the counter and points the card's single Cost at the reward's uid and
 * price. A buy click checks the remaining stock, spends the cost through SaveData, tags the
 * payload, records the purchase and grants the reward. The nested skin variant swaps the preview
 * for a skin container that opens a skin info dialog.
 */
package com.dralevia.zombieoutpost.rush.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rush.RushRotationData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.rush.RushShopController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.containers.SkinInventoryItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class RushShopItemWidget extends Table {
	private ILabel itemNameLabel;

	protected RushRotationData.RushShopRewardData rewardData;

	/**
	 * One Cost object is kept for the card's lifetime; each setData call rewrites its SKU instead
	 * of making a new one.
	 */
	private final Cost<ICurrency> cost;

	private final ILabel countLabel;

	protected final Table rewardWidgetContainer;

	private final CostOffsetButton costButton;

	public RushShopItemWidget() {
		setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));

		// The amount starts at zero; setData later passes the reward's real price to the button.
		cost = Cost.make(CustomCurrency.RUSH_COIN, 0);

		Table topTable = constructHeaderTable();

		countLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));
		countLabel.setAlignment(Align.center);

		rewardWidgetContainer = new Table();

		costButton = createButton();

		Table topContainerTable = new Table();
		topContainerTable.setFillParent(true);

		// The header is top-aligned in a full-size overlay table. The negative pads push it 30 px
		// above the card and 42 px past each side, so it spans the card width plus 84 at a fixed
		// height of 145.
		Cell<Table> firstCell = topContainerTable.add(topTable);
		firstCell.expandY().top().padTop(-30).growX().height(145).padLeft(-42).padRight(-42);

		// The 100 px top pad keeps the preview clear of the header that overlaps the card's top.
		pad(100, 55, 20, 55);
		add(rewardWidgetContainer).size(258).growY().top().padTop(-15);
		row();
		add(countLabel).expandY().top();
		row();
		add(costButton).growX().size(333, 130).spaceTop(15);

		// The header is added as a plain child after the cells, so it is drawn last, on top of the
		// content, and is not part of the cell layout.
		addActor(topContainerTable);
	}

	private Table constructHeaderTable() {
		// An anonymous Table subclass draws the shine image right after its own background, so the
		// shine sits under the title label.
		Table headerContainerTable = new Table() {

			final Image shineImage = new Image(Resources.getDrawable("ui-rush-shop-item-header-shine"));

			final float BORDER_SIZE = 8;

			@Override
			protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
				super.drawBackground(batch, parentAlpha, x, y);

				// The shine skips the 62 px bottom band, which matches the label's bottom pad, and
				// the 8 px border. For a 145 px header it is 145 - 62 - 8 = 75 px tall.
				float remainingHeight = this.getHeight() - 62 - BORDER_SIZE;

				shineImage.setWidth(this.getWidth() * 0.6f);
				shineImage.setHeight(remainingHeight);

				// The 42 px x offset cancels the header's -42 left pad, so the shine starts at the
				// card's own left edge.
				shineImage.setPosition(x + 42, y + 62);

				// The shine is drawn at 17% opacity.
				shineImage.draw(batch, 0.17f);
			}
		};
		headerContainerTable.setBackground(Resources.getDrawable("ui-rush-shop-item-header"));

		this.itemNameLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
		itemNameLabel.setAlignment(Align.center);
		itemNameLabel.setWrap(true);
		// The wrapped title takes 90% of the header width and stays above the 62 px band at the
		// bottom.
		headerContainerTable.add(itemNameLabel).expandY().padTop(4).padBottom(62).width(Value.percentWidth(0.9f, headerContainerTable));

		return headerContainerTable;
	}

	public void setData(RushRotationData.RushShopRewardData rewardData) {
		// The field is set first because setRewardView, refreshRemainingLabel and the button's
		// click handler all read it.
		this.rewardData = rewardData;

		setRewardView();
		refreshRemainingLabel();

		cost.setSku(rewardData.getUid());
		costButton.setCost(cost);
		costButton.changeValue(rewardData.getCost());

		// When the player cannot afford the price, GameLogic is told which currency failed, here
		// the card's rush coin.
		costButton.setOnUnaffordable(() -> API.get(GameLogic.class).onMissionCurrencyTransactionFailed(cost.getCurrency()));

		// A null title leaves the label with whatever text it already had.
		if (rewardData.getSingleReward().getTitle() != null) {
			itemNameLabel.setText(MiscUtils.keyToUpperCase(rewardData.getSingleReward().getTitle().toString()));
		}
	}

	/**
	 * Only the first reward in the payload is previewed. Old ARewardWidget children go back to the
	 * widget pool before clearChildren drops them, so they can be reused.
	 */
	protected void setRewardView() {
		ARewardWidget rewardWidget = ARewardWidget.obtain(rewardData.getPayload().getRewards().first());
		for (Actor actor : rewardWidgetContainer.getChildren()) {
			if (actor instanceof ARewardWidget) {
				Pooling.WIDGET_POOL.free(actor);
			}
		}
		rewardWidgetContainer.clearChildren();
		rewardWidgetContainer.add(rewardWidget).grow();
	}

	/**
	 * Shows the stock as "remaining/limit", for example 3 left of 5 gives "3/5". The shared
	 * MiscUtils builder is reset to zero length first so no earlier text leaks in. rewardData must
	 * already be set.
	 */
	public void refreshRemainingLabel() {
		int remaining = API.get(RushShopController.class).getRemaining(rewardData);
		int limit = rewardData.getLimit();

		MiscUtils.builder.setLength(0);
		MiscUtils.builder.append(remaining).append("/").append(limit);
		countLabel.setText(MiscUtils.builder);
	}

	private CostOffsetButton createButton() {
		final CostOffsetButton button = new CostOffsetButton(OffsetButton.Style.GREEN_30_PASTEL_NON_DISABLE, GameFont.BOLD_28);


		button.setNotAvailableLabelColor(Color.valueOf("#fe3f3f"));
		// The disabled label uses the style's enabled border colour.
		button.setDisabledLabelColor(OffsetButton.Style.GREEN_30_PASTEL_NON_DISABLE.getEnabledBorderColor());

		button.setOnClick(() -> {

			// Clicks before setData, or once the stock is used up, do nothing.
			if (rewardData == null) return;

			int remaining = API.get(RushShopController.class).getRemaining(rewardData);
			if (remaining <= 0) return;

			RewardPayload payload = rewardData.getPayload();

			// The cost is spent before the payload is tagged and granted, under the "rush-shop"
			// origin with the reward uid and the "rush" context.
			API.get(SaveData.class).performTransaction(costButton.getCost(), "rush-shop", rewardData.getUid(), "rush", null);
			// The source actor and origin fields are set on the payload before grantReward
			// receives it.
			payload.setSourceActor(costButton);
			payload.setOrigin("rush-shop");
			payload.setContext("rush");
			payload.setOriginType("iap");

			// The purchase is recorded before the counter is refreshed, so the label reflects this
			// purchase.
			API.get(RushShopController.class).registerPurchase(rewardData.getUid());
			refreshRemainingLabel();
			API.get(TransactionManager.class).grantReward(rewardData.getPayload(), () -> {
			});
		});

		button.setOffset(24);

		return button;
	}

	/**
	 * This variant previews a military gear skin in place of the generic reward widget.
	 */
	public static class RushShopSkinWidget extends RushShopItemWidget {

		@Override
		protected void setRewardView() {


			ARewardPayload rewardPayload = rewardData.getPayload().getRewards().first();
			// The cast requires the first reward to be a MilitaryGearItemSkinPayload; any other
			// payload type throws ClassCastException.
			MilitaryGearItemSkinPayload payload = (MilitaryGearItemSkinPayload) rewardPayload;

			String skinName = payload.getSkinName();

			SkinInventoryItemContainer militaryItemContainer = Pooling.WIDGET_POOL.obtain(SkinInventoryItemContainer.class);

			militaryItemContainer.setLocked(false);

			// The skin's display data is looked up by name in the game data's skin map.
			MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
			militaryItemContainer.setData(skinData);


			// Skin containers that are already shown go back to the pool before the container is
			// cleared. The new container was obtained above, before this release.
			for (Actor actor : rewardWidgetContainer.getChildren()) {
				if (actor instanceof SkinInventoryItemContainer) {
					Pooling.WIDGET_POOL.free(actor);
				}
			}
			rewardWidgetContainer.clearChildren();
			rewardWidgetContainer.add(militaryItemContainer).grow();

			// Tapping the preview opens the skin info dialog with the payload's skin data.
			militaryItemContainer.setOnClick(() -> {
				SkinInfoDialog.show(payload.getSkinData());
			});
		}
	}
}
