/*
 * Shows a pet pack offer for purchase. It has an animated spine preview of the pack's icon, a grid
 * of boxes copying icons and amount texts from the shop offer widget's reward widgets, a sale
 * ribbon from the item XML, and a buy button for the pack's cost SKU. setPetPackName must be
 * called before show, which rebuilds all of this from that name and then sends a "show" analytics
 * event with the placement. The buy button starts the offer widget's transaction, sends a "click"
 * event and hides the dialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.shop.ShopOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.RewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.SaleRibbonWidget;

public class PetPackDialog extends ADialog {

	/**
	 * One reward box: the icon on top, an empty growing cell, and the amount label at the bottom.
	 * setPetPack fills iconWrapper and amountLabel directly.
	 */
	class PetPackItemWidget extends Table {

		private final Table iconWrapper;
		private final Label amountLabel;

		public PetPackItemWidget () {
			iconWrapper = new Table();
			amountLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "");

			setBackground(Resources.getDrawable("ui/ui-start-pack-box"));
			add(iconWrapper).padTop(40).row();
			add().grow().row();
			add(amountLabel).padBottom(15);
		}
	}

	/**
	 * Boxes for the current pack, indexed like the offer widget's reward widgets; cleared and
	 * rebuilt on each open.
	 */
	private Array<PetPackItemWidget> widgets;

	private SpineActor spineActor;
	private Table itemContainer;

	private ObjectMap<String, CostOffsetButton> cachedButtons;
	private String petPackName;

	private SaleRibbonWidget ribbonWidget;
	/**
	 * Placement reported by analytics; show sets it after building the pack.
	 */
	private String placement;

	private Table costButtonWrapper;
	private CostOffsetButton costButton;

	public void setPetPackName (String petPackName) {
		this.petPackName = petPackName;
	}

	@Override
	protected void constructContent (Table contentTable) {
		contentTable.pad(25, 80, 30, 80);
		widgets = new Array<PetPackItemWidget>();
		// There is one buy button per cost SKU, reused across opens. Its click action is set again
		// for the offer widget of each open.
		cachedButtons = new ObjectMap<>();

		Table spineContainer = buildSpineContainer();
		itemContainer = constructItemsSegment();
		costButtonWrapper = new Table();
		costButtonWrapper.defaults().grow();

		Table groupTable = new Table();

		groupTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));

		// The spine preview gets a fixed row 500 tall above the reward boxes.
		groupTable.add(spineContainer).height(500).grow();
		groupTable.row();
		groupTable.add(itemContainer).growX().pad(20, 20, 40, 20);

		contentTable.add(groupTable).width(1000);

		contentTable.row();

		contentTable.add(costButtonWrapper).size(340, 180).space(24);
	}

	@Override
	protected void constructOverlay (Table overlayTable) {
		ribbonWidget = new SaleRibbonWidget();
		overlayTable.add(ribbonWidget).expand().top().left();
		overlayTable.add(closeButton).expand().top().right().pad(20).padTop(18);
	}

	@Override
	public void act (float delta) {
		super.act(delta);
	}

	private Table constructItemsSegment () {
		return new Table();
	}

	private Table buildSpineContainer () {
		Table spineContainer = new Table();

		// The actor is created once here and given a new skeleton on each open.
		spineContainer.add(spineActor = new SpineActor());

		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		return spineContainer;
	}

	private void setPetPack (String packName) {
		BaseShopPage pageManager = PageManager.get(BaseShopPage.class);
		ShopOffersData.ShopItemData itemData = pageManager.getItemById(packName).getItemData();

		XmlReader.Element itemXml = itemData.getItemXml();

		// The ribbon appears only when the item XML has an off attribute, so off="20" gives a sale
		// amount of 20. Otherwise it is hidden, so an earlier pack's ribbon does not stay on
		// screen.
		if (itemXml.hasAttribute("off")) {
			ribbonWidget.setVisible(true);
			int off = itemXml.getIntAttribute("off", 0);
			ribbonWidget.setSaleAmount(off);
		} else {
			ribbonWidget.setVisible(false);
		}

		// The cast requires the shop page to hold a ShopOfferWidget under this name, since its
		// reward widgets are the source for the boxes.
		ShopOfferWidget itemById = (ShopOfferWidget) pageManager.getItemById(packName);

		Array<RewardWidget> rewardWidgets = itemById.getRewardWidgets();
		int size = rewardWidgets.size;

		itemContainer.clearChildren();

		widgets.clear();

		Table row = new Table();

		// four item boxes per row
		for (int i = 0; i < size; i++) {
			PetPackItemWidget widget = new PetPackItemWidget();

			widgets.add(widget);

			// A new row starts at every fourth index. With 6 rewards, i = 0 opens a row for boxes
			// 0 to 3, and i = 4 opens one for boxes 4 and 5.
			if (i % 4 == 0) {
				itemContainer.row();
				row = new Table();
				itemContainer.add(row);
			}

			row.add(widget).size(200, 250).pad(25);
		}

		int idx = 0;

		// One box was made per reward widget, so idx stays in range. Each box gets a new Image
		// over the reward's drawable and a copy of its label text, leaving the offer widget's own
		// actors on the shop page.
		for (RewardWidget rewardWidget : rewardWidgets) {
			PetPackItemWidget petPackItemWidget = widgets.get(idx);
			Image decorated = new Image(rewardWidget.getImage().getDrawable(), Scaling.fit);
			petPackItemWidget.iconWrapper.add(decorated).size(130, 130);
			petPackItemWidget.amountLabel.setText(rewardWidget.getLabel().getText());
			idx++;
		}

		// The item's icon name is used as the spine asset name. Its "animation" track is played,
		// with scale 1.5 and offsets 30 and -160 as passed.
		String iconName = itemData.getIconName();
		spineActor.setFromAssetRepository(iconName);
		spineActor.playAnimation("animation");

		spineActor.setSpineScale(1.5f, 30, -160);

		// The wrapper is emptied so it holds only the button for this pack's SKU. The cost is set
		// only when that button is first made.
		costButtonWrapper.clearChildren();

		String sku = itemData.getCost().getSku();

		if (cachedButtons.containsKey(sku)) {
			costButton = cachedButtons.get(sku);
			costButtonWrapper.add(cachedButtons.get(sku));
		} else {
			costButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36);
			costButton.setCost(itemData.getCost());
			cachedButtons.put(sku, costButton);
			costButtonWrapper.add(cachedButtons.get(sku));
		}
		// Captures this open's offer widget. The click event is sent before hide, using the
		// placement field as it stands.
		costButton.setOnClick(() -> {
			TransactionManager transactionManager = API.get(TransactionManager.class);
			transactionManager.setPlacement("main_game");
			itemById.startTransaction();
			fireAnalytics("click");
			hide();
		});
	}

	private boolean isPetPack (String packName) {
		return "petoffer1".equals(packName) || "petoffer1".equals(packName);
	}

	@Override
	public void show () {
		// The pack is built before super.show so the dialog appears filled. The placement is set
		// after that but before the show event reads it.
		setPetPack(petPackName);
		super.show();

		placement = "main_game";
		fireAnalytics("show");
	}

	public void show (String placement) {
		setPetPack(petPackName);
		super.show();

		this.placement = placement;
		fireAnalytics("show");
	}

	private void fireAnalytics (String type) {
		ShopManager shopManager = API.get(ShopManager.class);
		ShopOffersData.OfferItemData offerItemData = shopManager.getOfferMap().get(petPackName);
		// An offer name missing from the shop manager's map is logged to standard error and no
		// event is sent, for both show and click.
		if(offerItemData == null) {
			System.err.println("ANALYTICS ERROR - PetPackDialog fireAnalytics -> Offer not found: " + petPackName);
			return;
		}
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
	protected void constructTitleSegment (Table mainTable) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);
		titleLabel.setText(getDialogTitle());
		mainTable.add(titleLabel).pad(50).width(700);
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.DIALOG_TITLE_PET_PACK.getKey();
	}


}
