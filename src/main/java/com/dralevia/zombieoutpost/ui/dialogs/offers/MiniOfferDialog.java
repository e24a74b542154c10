/*
 * Presents a single mini offer that the player claims by watching a rewarded ad. The content
 * widgets are built once in constructContent. Each show() refills them from the offer's dialog
 * info (title, colour, text, a duration or count widget and a spine animation) and fires an
 * offered-reward event. The claim button passes a rewarded-video cost tagged with the offer's sku
 * to the save data transaction. When an ad reward event arrives whose placement matches that sku,
 * the offer's reward runs, the dialog hides and the offer is cleared. show() dereferences the
 * offer, so setOffer must supply one before every show, including after a reward has cleared it.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.TimedOfferOfferedRewardEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.offers.AbstractMiniOffer;
import com.dralevia.zombieoutpost.logic.offers.OfferDialogInfoData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.CostState;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.offer.CountOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.DurationOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.OfferWidget;

public class MiniOfferDialog extends ADialog implements EventListener {

	private CostOffsetButton adClaimButton;
	private SpineActor spineActor;
	private ILabel infoLabel;

	private DurationOfferWidget durationOfferWidget;
	private CountOfferWidget countOfferWidget;

	/**
	 * Null until setOffer is called, and set back to null once its ad reward has been granted.
	 */
	private AbstractMiniOffer offer;
	/**
	 * An empty content cell that reBuild fills with either the duration widget or the count
	 * widget.
	 */
	private Cell<OfferWidget> offerWidgetCell;

	/**
	 * One cost object is created in constructContent and reused for every offer. Only its sku
	 * changes between shows.
	 */
	private Cost<ICurrency> cost;

	public void setOffer(AbstractMiniOffer offer) {
		this.offer = offer;
	}

	public CostOffsetButton getAdClaimButton() {
		return adClaimButton;
	}

	public MiniOfferDialog() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void show() {
		super.show();

		// The rebuild runs after the base show, and every label, widget and animation reflects the
		// offer set at this point.
		reBuild();

		TimedOfferOfferedRewardEvent.fire(0, offer.getSku());
	}

	/**
	 * Rebuilds the dialog with the current offer data
	 */

	private void reBuild() {
		OfferDialogInfoData dialogInfoData = offer.getDialogInfoData();

		// The shared cost is re-tagged with this offer's sku so the claim transaction carries the
		// sku of the offer on display.
		cost.setSku(offer.getSku());

		titleLabel.setText(dialogInfoData.getTitle());

		titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(dialogInfoData.getTitleColor()));

		infoLabel.setText(dialogInfoData.getInfo());

		// The offer type is compared with the widget classes themselves. A type that matches
		// neither leaves the cell holding whatever actor it had before.
		if (dialogInfoData.getOfferType().equals(DurationOfferWidget.class)) {
			offerWidgetCell.setActor(durationOfferWidget);
			durationOfferWidget.setIcon(Resources.getDrawable(dialogInfoData.getOfferAsset()));
			durationOfferWidget.setDuration(dialogInfoData.getOfferValue());
		} else if (dialogInfoData.getOfferType().equals(CountOfferWidget.class)) {
			offerWidgetCell.setActor(countOfferWidget);
			countOfferWidget.setIcon(Resources.getDrawable(dialogInfoData.getOfferAsset()));
			countOfferWidget.setCount(dialogInfoData.getOfferValue());
		}

		String originalKey = dialogInfoData.getSpineName();

		// The spine asset is reloaded from the offer's spine name on every rebuild, and its
		// renderer comes from the game UI.
		spineActor.setFromAssetRepository(originalKey);
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.playAnimation("animation");
		spineActor.setSpineScale(1, 605, 0);
	}

	@Override
	protected void constructContent(Table content) {
		Table spineSegment = constructSpineSegment();
		Table infoSegment = constructInfoSegment();

		durationOfferWidget = new DurationOfferWidget();
		countOfferWidget = new CountOfferWidget();

		// The cost is a rewarded-video cost on the default ad unit, so paying it means watching an
		// ad rather than spending currency.
		cost = Cost.makeRW(AdUnits.getAdUnit("DEFAULT"));

		adClaimButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_40);
		adClaimButton.setStyle(OffsetButton.Style.GREEN_BIG);
		// In the rewarded-video state the button shows the localized get text.
		adClaimButton.setStateCountTextOverride(CostState.RW, I18NKeys.GET.getKey());
		adClaimButton.setCost(cost);
		adClaimButton.setOnClick(() -> {
			// Clicks are ignored once a granted reward has cleared the offer, so a click after the
			// grant starts no second transaction.
			if (offer == null) return;

			ASaveData save = API.get(ASaveData.class);

			save.performTransaction(cost, offer.getSku(), cost.getSku());
		});

		content.padBottom(70).padLeft(10).padRight(10);
		content.add(spineSegment).width(1240).height(580).growX();
		content.row();
		content.add(infoSegment).size(1070, 260).spaceTop(40);
		content.row();
		offerWidgetCell = content.add().height(152).spaceTop(33);
		content.row();
		content.add(adClaimButton).minWidth(370).height(180).spaceTop(29);
	}

	@EventHandler
	public void onAdRewardGranted(AdRewardGrantedEvent event) {
		if (offer == null) return;

		// Only grants whose placement equals the offer's sku, ignoring case, count for this
		// dialog. Rewards from other ad placements are ignored.
		if (event.getPlacement().equalsIgnoreCase(offer.getSku())) {
			// granted, collect the reward
			offer.executeRewardRunnable();

			// Hiding and clearing the offer after the reward runs means a second grant for the
			// same placement does nothing until a new offer is set.
			hide();
			offer = null;
		}
	}


	private Table constructSpineSegment() {
		spineActor = new SpineActor();

		Table segment = new Table();
		segment.add(spineActor).width(1200).growY();

		return segment;
	}

	private Table constructInfoSegment() {
		infoLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.GRAY_MID.getColor());
		infoLabel.setWrap(true);

		Table segment = new Table();
		segment.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.TEA.getColor()));
		segment.add(infoLabel).grow().pad(40);
		return segment;
	}

	@Override
	protected Color getTitleFontColor() {
		return Color.WHITE;
	}

	@Override
	protected GameFont getTitleFont() {
		return GameFont.BOLD_50;
	}

	@Override
	protected void constructTitleSegment(Table titleSegment) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setWrap(true);
		titleLabel.setAlignment(Align.center);
		titleLabel.setText(getDialogTitle());

		// With wrapping on, the fixed 800-pixel width makes long titles break onto more lines
		// instead of widening the title band.
		titleSegment.add(titleLabel).pad(50).width(800f);
	}
}
