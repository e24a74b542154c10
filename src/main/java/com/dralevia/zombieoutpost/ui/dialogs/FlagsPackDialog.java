/*
 * Shows a flag pack offer for purchase. Each open looks up the pack's offer widget on the shop
 * page by the name given to setPackName, shows or hides the sale ribbon from the item XML, and
 * splits the rewards into a grid of flag images and a row of other rewards. It then puts the buy
 * button for the pack's cost SKU underneath. setPackName must be called before show, because show
 * builds everything from packName. Both show overloads record a placement and send a "show"
 * analytics event; the buy button starts the offer widget's transaction, sends a "click" event and
 * hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.FlagPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.widgets.RewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.SaleRibbonWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class FlagsPackDialog extends ADialog {

	/**
	 * Grid with one fitted image per flag reward; it is emptied and refilled on each open.
	 */
	private WidgetsContainer<FlagWrapepr> flagsContainer;
	private Table currencySegment;
	/**
	 * Holds only the current buy button and is cleared before each open adds one from
	 * cachedButtons.
	 */
	private Table costButtonWrapper;
	private String packName;
	private ObjectMap<String, CostOffsetButton> cachedButtons;
	private CostOffsetButton costButton;

	private SaleRibbonWidget ribbonWidget;
	/**
	 * Placement sent with every analytics event. show sets it after the pack is built, so the show
	 * event and any later click event both carry it.
	 */
	private String placement;

	public void setPackName(String packName) {
		this.packName = packName;
	}

	@Override
	protected void constructContent(Table contentTable) {
		// There is one buy button per cost SKU, and it is reused across opens. Its click action is
		// set again for the offer widget of each open.
		cachedButtons = new ObjectMap<>();
		costButtonWrapper = new Table();
		costButtonWrapper.defaults().grow();

		flagsContainer = new WidgetsContainer<>(200, 150, 4, 50, 70);
		flagsContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
		flagsContainer.pad(60, 70, 60, 70);

		currencySegment = constructCurrencySegment();

		contentTable.pad(25, 80, 60, 80);
		contentTable.add(flagsContainer);
		contentTable.row();
		contentTable.add(currencySegment).growX().spaceTop(40);
		contentTable.row();
		contentTable.add(costButtonWrapper).size(340, 180).spaceTop(60);
	}

	private Table constructCurrencySegment() {
		Table table = new Table();
		table.defaults().space(80);
		table.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
		table.pad(40, 60, 40, 60);
		return table;
	}

	@Override
	protected void constructOverlay(Table overlayTable) {
		ribbonWidget = new SaleRibbonWidget();
		overlayTable.add(ribbonWidget).expand().top().left();
		overlayTable.add(closeButton).expand().top().right().pad(20).padTop(18);
	}

	private void setPack(String packName) {
		BaseShopPage pageManager = PageManager.get(BaseShopPage.class);

		ShopOffersData.ShopItemData itemData = pageManager.getItemById(packName).getItemData();

		XmlReader.Element itemXml = itemData.getItemXml();

		 // The ribbon appears only when the item XML has an off attribute, so off="30" gives a
		 // sale amount of 30. Without the attribute the ribbon is hidden, so a previous pack's
		 // ribbon does not stay on screen.
		 if(itemXml.hasAttribute("off")){
		   ribbonWidget.setVisible(true);
		   int off = itemXml.getIntAttribute("off", 0);
		   ribbonWidget.setSaleAmount(off);
		 }else {
		   ribbonWidget.setVisible(false);
		 }

		Array<ARewardPayload> rewards = itemData.getPayload().getRewards();

		populateRewards(rewards);

		updateButtons();
	}

	private void updateButtons() {
		BaseShopPage pageManager = PageManager.get(BaseShopPage.class);
		ShopOffersData.ShopItemData itemData = pageManager.getItemById(packName).getItemData();
		AShopOfferWidget itemById = pageManager.getItemById(packName);

		// Removes the last open's button so the wrapper holds exactly one.
		costButtonWrapper.clearChildren();

		String sku = itemData.getCost().getSku();

		// The cost is set only when a button is first made for a SKU; later opens reuse that
		// button as it is.
		if(cachedButtons.containsKey(sku)) {
			costButton = cachedButtons.get(sku);
			costButtonWrapper.add(cachedButtons.get(sku));
		} else {
			costButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);
			costButton.setCost(itemData.getCost());
			cachedButtons.put(sku, costButton);
			costButtonWrapper.add(cachedButtons.get(sku));
		}
		// The lambda captures this open's offer widget. The click event is sent before hide, using
		// the placement field as it stands.
		costButton.setOnClick(() -> {
			TransactionManager transactionManager = API.get(TransactionManager.class);
			transactionManager.setPlacement("main_game");
			itemById.startTransaction();
			fireAnalytics("click");
			hide();
		});

	}

	private void populateRewards(Array<ARewardPayload> rewards) {
		// Both segments are cleared so that reopening does not append to the previous pack's
		// rewards.
		flagsContainer.clearChildren();
		currencySegment.clearChildren();

		for(ARewardPayload rewardPayload: rewards) {
			// FlagPayload rewards go into the grid as images; every other payload type becomes a
			// reward widget in the currency segment, in payload order.
			if (rewardPayload instanceof FlagPayload) {
				FlagWrapepr flagWrapepr = new FlagWrapepr(rewardPayload.getIcon());
				flagsContainer.add(flagWrapepr);
			} else {
				RewardWidget rewardWidget = new RewardWidget(FontSize.SIZE_40, ColorLibrary.OUTER_SPACE.getColor());
				rewardWidget.setData(rewardPayload);
				currencySegment.add(rewardWidget);
			}
		}
	}

	@Override
	public void show() {
		// The pack is built before super.show so the dialog appears with its content. The
		// placement is set after that but before the event, so the show event reports main_game.
		setPack(packName);
		super.show();

		placement = "main_game";
		fireAnalytics("show");
	}

	public void show(String placement) {
		setPack(packName);
		super.show();

		this.placement = placement;
		fireAnalytics("show");
	}

	/**
	 * Builds the event from the shop manager's offer entry for packName: the offer name, the cost
	 * SKU and its group, the status passed in (show or click), the placement field, and LTE or
	 * main depending on the save data.
	 */
	private void fireAnalytics(String type) {
		ShopManager shopManager = API.get(ShopManager.class);
		ShopOffersData.OfferItemData offerItemData = shopManager.getOfferMap().get(packName);
		ASaveData saveData = API.get(ASaveData.class);

		EventModule eventModule = API.get(EventModule.class);
		AnalyticsShopOfferEvent event = eventModule.obtainFreeEvent(AnalyticsShopOfferEvent.class);
		event.setOfferId(offerItemData.getName());
		String sku = offerItemData.getCost().getSku();
		event.setSku(sku);
		event.setSkuGroup(ShopManager.getSkuGroup(sku));
		event.setStatus(type);
		event.setPlacement(placement);
		event.setPlacementType(saveData.inLTE() ? "LTE" : "main");

		API.get(EventModule.class).fireEvent(event);
	}

	@Override
	protected void constructTitleSegment(Table mainTable) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);
		titleLabel.setText(getDialogTitle());
		mainTable.add(titleLabel).pad(50).width(700);
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.GET_ALL_FLAGS.getKey();
	}

	/**
	 * Table wrapper that scales each flag image to fit the cell the grid gives it, keeping its
	 * aspect ratio.
	 */
	private class FlagWrapepr extends Table {
		public FlagWrapepr (Drawable d) {
			add(new Image(d, Scaling.fit)).grow();
		}
	}
}
