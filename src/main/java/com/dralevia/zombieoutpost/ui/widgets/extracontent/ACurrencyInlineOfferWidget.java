/*
 * Builds an inline shop offer card for one currency. It has a coloured header strip tiled with a
 * pattern texture, and a body holding the pack amount, a "need more" prompt and a cost button, all
 * framed by a border overlay. The constructor looks up the shop item by id, wires the cost button,
 * loads the pattern texture and builds both parts. setColors must then be called, as each nested
 * preset does, to give the header its background and the pattern its tint. Attaching the card to a
 * dialog fires a "show" analytics event. A click fires "click", points mission-currency rewards at
 * the fly-out target and starts the transaction.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public abstract class ACurrencyInlineOfferWidget extends ExtraContentWidget {

	private final TextureRegion pattern;
	private final Table upperPart;
	private final Image borderImage;
	/**
	 * The placement stays empty until attached sets it, so a click before attachment reports an
	 * empty placement.
	 */
	private String placement = "";

	private Color patternColor;
	private final CostOffsetButton costButton;
	private final ICurrency currencyType;
	private String shopId;
	private final ShopOffersData.ShopItemData shopItemData;
	/**
	 * When this is true, clicks send no analytics event. The "show" event in attached is still
	 * fired.
	 */
	private boolean analyticsSilent;
	/**
	 * On each click this is passed to every MissionCurrencyPayload reward as its fly-out target
	 * override. It is null unless setFlyOutTarget has been called.
	 */
	private Actor flyOutTarget;

	public ACurrencyInlineOfferWidget(ICurrency currencyType, String shopId, String patternName) {
		this.currencyType = currencyType;
		this.shopId = shopId;

		final ShopOffersData shopOffersData = GameData.get().getShopOffersData();
		// The result is used straight away for the cost and payload, so shopId must exist in the
		// shop offers data.
		shopItemData =  shopOffersData.getShopItemDataById(shopId);
		Cost cost = shopItemData.getCost();

		costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);

		costButton.setCost(cost);

		RewardPayload payload = shopItemData.getPayload();

		costButton.setOnClick(() -> {
			if(!analyticsSilent) AnalyticsShopOfferEvent.fire("click", placement, shopItemData.getName(), shopItemData.getCost().getSku());

			// The purchase runs through the shop page's widget for the same id, not through this
			// card.
			AShopWidget shopWidget = PageManager.get(BaseShopPage.class).getItemById(shopId);
			// The override is set at click time, so a fly-out target assigned after construction
			// is still used.
			for (ARewardPayload rewardPayload : payload.getRewards()) {
				if(rewardPayload instanceof MissionCurrencyPayload) {
					((MissionCurrencyPayload) rewardPayload).setFlyOutTargetOverride(flyOutTarget);
				}
			}

			// initiate transaction
			shopWidget.startTransaction();
		});

		Resources resources = API.get(Resources.class);
		// The texture name is built from patternName, so "flag" gives
		// "ui/icons/ui-inline-offers-flag". The two-argument constructor passes "star".
		pattern = new TextureRegion(resources.getRegion("ui/icons/ui-inline-offers-" + patternName));

		upperPart = constructUpperPart();

		Table lowerPart = constructLowerPart();

		Table borderTable = new Table();
		borderTable.setFillParent(true);
		borderImage = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable());

		borderTable.add(borderImage).grow();
		// negative pad lets the border overlap the edges of the parts
		borderTable.pad(-3);

		add(upperPart).growX().height(90); row();
		add(lowerPart).growX();

		// The border table is added as a plain actor, not as a cell, so fillParent stretches it
		// over both parts and draws it above them.
		addActor(borderTable);

		// Touch is disabled so the border overlay does not take clicks meant for the cost button
		// underneath.
		borderTable.setTouchable(Touchable.disabled);
	}

	public void setFlyOutTarget(Actor flyOutTarget) {
		this.flyOutTarget = flyOutTarget;
	}

	/**
	 * Returns this widget only while the shop manager can still find the item id, and null
	 * otherwise, so callers can drop offers that are no longer available.
	 */
	public ACurrencyInlineOfferWidget tryGet() {
		ShopManager shopManager = API.get(ShopManager.class);

		if(shopManager.findItemByString(shopId) != null) {
			return this;
		}

		return null;
	}

	public ACurrencyInlineOfferWidget(ICurrency type, String shopId) {
		this(type, shopId, "star");
	}

	private Table constructUpperPart() {
		// patternColor is created here, before setColors runs, because the drawBackground override
		// below reads it on every draw.
		patternColor = new Color();

		int regionWidth = pattern.getRegionWidth();
		int regionHeight = pattern.getRegionHeight();
		return new Table() {
			@Override
			protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
				super.drawBackground(batch, parentAlpha, x, y);

				// This counts the whole tiles that fit the width. For example, a width of 500 with
				// a 120-wide region gives 4 tiles, drawn at x+40, x+160, x+280 and x+400.
				int repeatCount = (int) (getWidth() / (regionWidth));
				float alpha = 0.75f;

				// The tint is the secondary colour from setColors, at 75% of the parent alpha.
				batch.setColor(patternColor.r, patternColor.g, patternColor.b, parentAlpha * alpha);

				for (int i = 0; i < repeatCount; i++) {
					batch.draw(pattern, x + i * (regionWidth) + 40, y, regionWidth, regionHeight);
				}

				// Resetting the batch colour stops later draws in the same batch from being
				// tinted.
				batch.setColor(Color.WHITE);
			}
		};
	}

	private Table constructLowerPart() {
		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

		InlineCurrencyWidget currencyWidget = new InlineCurrencyWidget(GameFont.BOLD_40, currencyType);

		RewardPayload payload = shopItemData.getPayload();
		// The amount widget becomes the payload's source actor, so reward effects can start from
		// it.
		payload.setSourceActor(currencyWidget);

		// Only the first reward's count is displayed. An empty reward list would fail here.
		ARewardPayload basePayload = payload.getRewards().first();

		currencyWidget.setCount(basePayload.getCount());

		ILabel needMoreLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4b403c"), I18NKeys.NEED_MORE_QUESTION.getKey());
		needMoreLabel.setWrap(true);
		needMoreLabel.setAlignment(Align.center);

		table.defaults();

		table.add(currencyWidget).size(374, 110).padTop(55).padBottom(50).padLeft(45);
		table.add(needMoreLabel).growX();
		table.add(costButton).size(340, 140).padRight(35).padTop(37).padBottom(37);


		return table;
	}

	/**
	 * Primary fills the header background. Secondary colours the border and sets the pattern tint
	 * in place, so the header picks up the new tint on its next draw.
	 */
	public void setColors(Color primary, Color secondary) {
		upperPart.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(primary));

		borderImage.setDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(secondary));

		patternColor.set(secondary);
	}

	@Override
	public void attached(ADialog adialog) {
		super.attached(adialog);
		// The dialog's simple class name becomes the placement for this "show" event and for any
		// later "click" events.
		placement = adialog.getClass().getSimpleName();
		AnalyticsShopOfferEvent.fire("show", placement, shopItemData.getName(), shopItemData.getCost().getSku());
	}

	public static class InlineCurrencyWidget extends ACurrencyWidget {

		public InlineCurrencyWidget(GameFont font, ICurrency currency) {
			super(font);

			setContentBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#acacac")));
			getCountLabel().setColor(Color.valueOf("#49403d"));

			setIconDrawable(currency.getDrawable());
			getCurrencyIcon().setSize(170, 140);
		}
	}

	/**
	 * Each preset below only fixes the currency, the shop item id, an optional pattern name and
	 * the header and border colours.
	 */
	public static class GemInlineOfferWidget extends ACurrencyInlineOfferWidget {

		public GemInlineOfferWidget() {
			super(Currency.HC, "shopHCWidget2");
			setColors(Color.valueOf("1683d7"), Color.valueOf("#005aa0"));
		}


	}

	public static class AdTicketsInlineWidget extends ACurrencyInlineOfferWidget {

		public AdTicketsInlineWidget() {
			super(Currency.RW, "adTicket25");
			setColors(Color.valueOf("#ee9d55"), Color.valueOf("#c17839"));
		}

	}

	public static class FlagThreadInlineWidget extends ACurrencyInlineOfferWidget {
		public FlagThreadInlineWidget() {
			super(CustomCurrency.THREAD, "threadPack", "flag");
			setColors(Color.valueOf("#ee9d55"), Color.valueOf("#c17839"));
		}
	}

	public static class PetBoneInlineWidget extends ACurrencyInlineOfferWidget {
		public PetBoneInlineWidget() {
			super(CustomCurrency.PET_BONES, "bonePack", "bone");
			setColors(Color.valueOf("#8e6dcc"), Color.valueOf("#7760a4"));
		}
	}

	public static class PetVoucherInlineWidget extends ACurrencyInlineOfferWidget {
		public PetVoucherInlineWidget() {
			super(CustomCurrency.PET_VOUCHER, "petPack");
			setColors(Color.valueOf("#e5ad4b"), Color.valueOf("#cc9142"));
		}
	}

	public static class BlueVoucherInlineWidget extends ACurrencyInlineOfferWidget {
		public BlueVoucherInlineWidget() {
			super(CustomCurrency.FIGHT_VOUCHER, "bluePack");
			setColors(Color.valueOf("1683d7"), Color.valueOf("#005aa0"));
		}
	}

	public static class TacticalInlineOfferWidget extends ACurrencyInlineOfferWidget {
		public TacticalInlineOfferWidget() {
			super(CustomCurrency.TACTICAL_VOUCHER, "tacticalPack");
			setColors(Color.valueOf("#80a483"), Color.valueOf("#738c75"));
		}
	}
}
