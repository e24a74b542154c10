/*
 * Shows widgets for the offer campaigns set up for the player's current shop page, with a button
 * that leads to that shop. A static map keyed by shop page class gives each page an ordered list
 * of campaign names. Each show() rebuilds the row from that list and skips campaigns that are
 * missing, not activated, or lack description or presenter data. Widgets are built once per
 * campaign name and cached. The dialog registers itself with the event module and closes when a
 * shop offer purchase event arrives while it is shown.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.ShopOfferPurchased;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.OfferCampaignData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.offers.campaigns.presenters.AOfferPresenterData;
import com.dralevia.engine.offers.campaigns.presenters.IOfferPresenter;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.asm.NewAsmShopPage;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.AShopPage;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForcedAdOfferDialog extends ADialog implements EventListener {

	private final static Logger log = LoggerFactory.getLogger(ForcedAdOfferDialog.class);

	/**
	 * Lookup is by the exact runtime class of the shop page, so a page class with no entry here
	 * gets no offer widgets.
	 */
	private static final ObjectMap<Class<? extends AShopPage>, String[]> shopConfigMap = new ObjectMap<>();

	static {
		shopConfigMap.clear();
		// BaseShop
		String[] baseShopOffers = new String[]{"com.shopHCWidget1", "com.trade.adTicket25", "com.shovelOffer1"};
		shopConfigMap.put(BaseShopPage.class, baseShopOffers);

		// ASMShop
		String[] asmShopOffers = new String[]{"com.asm.shopHCWidget1", "com.asm.adTicket25"};
		shopConfigMap.put(NewAsmShopPage.class, asmShopOffers);
	}

	private WidgetsContainer<Table> offersContainer;

	/**
	 * Presenter actors keyed by campaign name, kept for the dialog's lifetime so repeated shows
	 * reuse the same widget instead of asking the presenter manager again.
	 */
	private final ObjectMap<String, Actor> widgetCache = new ObjectMap<>();

	public ForcedAdOfferDialog() {
		super();

		EventModule eventModule = API.get(EventModule.class);
		// Registration in the constructor means every instance receives events from creation
		// onward, even before it is first shown.
		eventModule.registerEventListener(this);
	}

	@EventHandler
	public void onShopOfferPurchased(ShopOfferPurchased event) {
		// Purchase events can arrive while the dialog is hidden, so it hides only when shown.
		if (isShown()) {
			hide();
		}
	}

	@Override
	protected void constructContent(Table content) {

		Table offerTextSegment = constructOfferTextSegment();
		Table shopOffersSegment = constructShopOffersSegment();
		Table buttonSegment = constructButtonSegment();

		content.pad(51, 24, 50, 24);

		content.add(offerTextSegment).growX().padLeft(49).padRight(49);
		content.row();
		content.add(shopOffersSegment).spaceTop(50).grow().width(1273);
		content.row();
		content.add(buttonSegment).spaceTop(50).expandX();
	}

	private Table constructOfferTextSegment() {
		ILabel label0 = Labels.make(GameFont.BOLD_28, I18NKeys.FORCED_AD_OFFER_DESCRIPTION.getKey());
		label0.setWrap(true);
		label0.setAlignment(Align.center);

		ILabel label1 = Labels.make(GameFont.BOLD_28, Color.valueOf("#5a514d"), I18NKeys.HERE_ARE_SOME_USEFUL_CHOICES.getKey());
		label1.setWrap(true);
		label1.setAlignment(Align.center);

		Table segment = new Table();
		segment.add(label0).growX();
		segment.row();
		segment.add(label1).growX();

		return segment;
	}

	private Table constructShopOffersSegment() {
		offersContainer = WidgetsContainer.makeHorizontal();
		// Each offer widget gets a fixed 410 by 611 slot. Three slots with two 17-pixel gaps take
		// 1264 pixels, which fits the 1273-pixel width given to this segment.
		offersContainer.defaults().size(410, 611).space(17).expandX();

		Table segment = new Table();
		segment.add(offersContainer).grow();

		return segment;
	}

	private Table constructButtonSegment() {
		ILabel forLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#5a514d"), I18NKeys.FOR_MORE.getKey());

		TextOffsetButton shopButton = new TextOffsetButton(OffsetButton.Style.YELLOW_BRIGHT, GameFont.BOLD_32, I18NKeys.GO_TO_SHOP.getKey());
		// The dialog hides before navigating, so the shop page opens with this dialog already
		// closing.
		shopButton.setOnClick(() -> {
			hide();

			AShopPage currentShopPage = ShopManager.getCurrentShopPage();
			// The first name in the page's list is the navigation target, whether or not its
			// widget was shown.
			String[] shopConfig = shopConfigMap.get(currentShopPage.getClass());
			// grab whatever offer is first.
			if (shopConfig == null || shopConfig.length <= 0) {
				// no config found. Just navigate to current shop.
				PageManager.show(currentShopPage);
			} else {
				ShopManager.showAndNavigateToCampaign(shopConfig[0]);
			}
		});

		Table segment = new Table();
		segment.add(forLabel);
		segment.row();
		segment.add(shopButton).height(190).minWidth(460).spaceTop(35);

		return segment;
	}

	@Override
	public void show() {
		// The base show runs first and the widgets are filled after it. showOfferWidgets may call
		// hide(), which would have nothing to close before the dialog is shown.
		super.show();

		showOfferWidgets();
	}

	private void showOfferWidgets() {
		// Widgets from the last show are detached but stay in widgetCache, so they can be added
		// again.
		offersContainer.clearChildren();

		Class<? extends AShopPage> key = ShopManager.getCurrentShopPage().getClass();
		String[] campaignNames = shopConfigMap.get(key);
		// With no list for this page the method returns here, before the empty check, and the
		// dialog stays open with an empty row.
		if (campaignNames == null) return;

		for (String name : campaignNames) {
			Actor widget = getWidget(name);
			if (widget == null) continue;

			offersContainer.add(widget);
		}

		// If every configured campaign was skipped, the dialog closes at once rather than show an
		// empty row.
		if (offersContainer.getWidgets().isEmpty()) {
			hide();
		}
	}

	private Actor getWidget(String campaignName) {
		OfferCampaignData campaignData = getCampaignData(campaignName);
		if (campaignData == null) return null;

		// Activation is checked on every call, before the cache. A widget cached while its
		// campaign was active is therefore left out once the campaign is no longer activated.
		boolean activated = OffersManager.get().getCampaignManager().isActivated(campaignData);
		if (!activated) return null;

		if (!widgetCache.containsKey(campaignName)) {
			AOfferDescriptionData descriptionData = OffersManager.getDescriptionData(campaignData.getOfferId());
			AOfferPresenterData presenterData = OffersManager.getPresenterData(campaignData.getPresenterId());

			// Nothing is cached on this path, so the lookup is tried again on the next show.
			if (descriptionData == null || presenterData == null) return null;

			IOfferPresenter presenter = OffersManager.get().getPresenterManager().getPresenter(presenterData);
			presenter.setData(descriptionData);

			Actor widget = presenter.getActor();
			widgetCache.put(campaignName, widget);
		}

		Actor widget = widgetCache.get(campaignName);

		return widget;
	}

	private OfferCampaignData getCampaignData(String campaignName) {
		return OffersManager.get().getCampaignManager().getCampaigns().get(campaignName);
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.FOREVER_AD_FREE.getKey();
	}

	@Override
	protected GameFont getTitleFont() {
		return GameFont.STROKED_40;
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	protected void constructTitleSegment(Table titleSegment) {
		super.constructTitleSegment(titleSegment);

		// This runs after the base title segment is built, so this grey background replaces any
		// background the base set.
		titleSegment.background(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#beb2a9")));
	}
}
