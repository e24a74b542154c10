/*
 * Base layout shared by bunker club dialogs: a saffron squircle with a white title bar, a white
 * area stacked under the content table, a spine animation at the top of the content, and a bottom
 * segment with the subscription text. Subclasses add rows after calling constructContent and may
 * override constructBottomSegment or constructContentWrapper. getWidgetForReward is a static
 * helper that turns a reward payload into an icon widget.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop.bunkerclub;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.AdTicketPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.ABunkerClubWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerAdTicketsWidget;
import com.dralevia.zombieoutpost.ui.widgets.bunkerclub.BunkerRewardWidget;

public abstract class BunkerClubDialog extends ADialog {

	protected ILabel infoLabel;

	private SpineActor spineActor;

	@Override
	protected void constructContent(Table content) {
		// Padding is top 5, left 40, bottom 30, right 30; the 40 spacing default also applies to
		// rows that subclasses add afterwards.
		content.pad(5, 40, 30, 30).defaults().space(40);
		content.add(buildSpineContainer()).size(1200, 544);
		content.row();
	}

	@Override
	protected void constructOverlay(Table overlay) {
		// Pins the close button to the overlay's top-right corner.
		overlay.add(closeButton).expand().top().right().pad(20).padTop(18);
	}

	private Table buildSpineContainer() {
		Table container = new Table();

		spineActor = new SpineActor();
		spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
		spineActor.setFromAssetRepository("bunker-club");
		spineActor.playAnimation("offer");
		spineActor.setSpineScale(1f, 0f, -272f);
		container.add(spineActor);

		return container;
	}


	@Override
	protected Drawable getDialogBackground() {
		return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.DEEP_SAFFRON.getColor());
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DIALOG_TITLE_BUNKER_CLUB.getKey();
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	protected GameFont getTitleFont() {
		return GameFont.BOLD_50;
	}

	@Override
	protected void initCloseButton() {
		super.initCloseButton();
		closeButton.setStyle(OffsetButton.Style.YELLOW_BIG);
	}

	@Override
	protected void constructTitleSegment(Table titleSegment) {
		// Replaces the default title construction: the label is built here from the title font,
		// colour and key.
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
		titleLabel.setText(getDialogTitle());

		Drawable whiteDrawable = Resources.getDrawable("ui-white-pixel");

		Image leftImage = new Image(whiteDrawable, Scaling.fit);
		Image centerImage = new Image(whiteDrawable, Scaling.fit);
		Image rightImage = new Image(whiteDrawable, Scaling.fit);

		// Fills the title segment and spreads three white-pixel images evenly across it; it is
		// added as a plain child before the label cell, so it is drawn beneath the label.
		Table fillTable = new Table();
		fillTable.setFillParent(true);

		fillTable.defaults().expandX();

		fillTable.add(leftImage);
		fillTable.add(centerImage);
		fillTable.add(rightImage);

		titleSegment.addActor(fillTable);

		// Left padding of 132 against 50 on the other sides shifts the title right of centre.
		titleSegment.add(titleLabel).pad(50, 132, 50, 50);
	}

	@Override
	protected Table constructContentWrapper() {
		Table contentWrapper = new Table();
		contentWrapper.add(titleSegment).growX();
		contentWrapper.row();
		contentWrapper.stack(constructContentBackground(), content).grow().padLeft(10).padRight(10);
		contentWrapper.row();
		// The bottom segment comes from the overridable constructBottomSegment and is at least 200
		// tall.
		contentWrapper.add(constructBottomSegment()).growX().minHeight(200);
		return contentWrapper;
	}

	/**
	 * Stacked under content in constructContentWrapper so the content sits on white.
	 */
	protected Table constructContentBackground() {
		Table container = new Table();
		container.setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));
		return container;
	}

	protected Table constructBottomSegment() {
		// infoLabel is only assigned here, so subclasses that override this method leave it null.
		infoLabel = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.SUBSCRIPTION_TEXT.getKey());
		infoLabel.setAlignment(Align.center);
		infoLabel.setWrap(true);
		Table bottomSegment = new Table();
		bottomSegment.pad(5, 40, 5, 40);
		bottomSegment.add(infoLabel).growX();

		return bottomSegment;

	}

	/**
	 * Chooses an icon by payload type: gems for HC payloads, a chest icon named after the chest, a
	 * booster icon for undecided items, the currency's bordered icon, and a white pixel for any
	 * other type. Every branch except the ad ticket one also gets a click handler from UIUtils.
	 */
	public static ABunkerClubWidget getWidgetForReward(ARewardPayload rewardPayload) {
		BunkerRewardWidget widget;
		if(rewardPayload instanceof HCPayload) {
			widget = new BunkerRewardWidget("ui-bordered-gem-icon", rewardPayload.getCount());
		} else if(rewardPayload instanceof ChestPayload) {
			// A chest named "gold" gives the key ui-bordered-chest-gold-icon.
			String chestTypeAspect = "ui-bordered-chest-" + ((ChestPayload) rewardPayload).getName() + "-icon";
			widget = new BunkerRewardWidget(chestTypeAspect, rewardPayload.getCount());
		} else if(rewardPayload instanceof AdTicketPayload) {
			// Ad tickets return early with a dedicated widget and no click handler.
			return new BunkerAdTicketsWidget(((AdTicketPayload) rewardPayload).getTickets());
		} else if(rewardPayload instanceof UndecidedItemPayload) {
			ObjectIntMap<String> objectIntMap = ((UndecidedItemPayload) rewardPayload).collapseToItems();
			// Only the first collapsed entry is shown, so the map must be non-empty. ObjectIntMap
			// iteration order follows hashing, so with several items, insertion order does not
			// decide which one appears.
			String booster = objectIntMap.keys().toArray().first();
			int count = objectIntMap.values().toArray().first();
			widget = new BunkerRewardWidget("ui-bordered-booster-" + booster + "-icon", count);
		} else if(rewardPayload instanceof CurrencyPayload) {
			Drawable iconDrawable = UIUtils.getBorderedIconForCurrency(((CurrencyPayload) rewardPayload).getType());
			widget = new BunkerRewardWidget(iconDrawable, rewardPayload.getCount());
		} else {
			widget = new BunkerRewardWidget("ui-white-pixel", rewardPayload.getCount());
		}

		widget.setOnClick(UIUtils.getOnRewardClickRunnable(widget, rewardPayload, true));
		return widget;
	}


}
