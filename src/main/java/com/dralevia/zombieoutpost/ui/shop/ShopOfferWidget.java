/*
 * A full-width offer card built from the item's XML. Its background color comes from the optional
 * "color" attribute, with PICTON_BLUE used when the attribute is absent. Rewards are laid out in
 * rows of four above a peach strip that holds the icon, a title table and a buy button that starts
 * the transaction directly. The "duration" attribute adds a countdown row and "off" adds a
 * percent-off badge. When a duration exists, act refreshes the countdown each frame from the show
 * time stored in save data and asks the shop page to reevaluate once it runs out.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.BaseShopPage;
import com.dralevia.zombieoutpost.ui.widgets.RewardWidget;

public class ShopOfferWidget extends AShopOfferWidget {

	protected Label titleLabel;

	protected Table titleTable;

	/**
	 * A value of -1 means the offer has no countdown, and act returns before doing any time work.
	 */
	private int duration = -1;
	private ILabel timeLabel;

	/**
	 * Filled by buildRewardsList in reward order. It is null until buildFromItemData runs.
	 */
	private Array<RewardWidget> rewardWidgets;


	public Array<RewardWidget> getRewardWidgets () {
		return rewardWidgets;
	}

	/**
	 * This hook runs after titleTable is created and before any time or discount rows are added,
	 * so the title is always the first row.
	 */
	protected void addTitleLabel () {
		titleLabel.setAlignment(Align.center);
		titleTable.add(titleLabel).growX().padLeft(8).center();
	}

	@Override
	public void buildFromItemData (ShopOffersData.OfferItemData itemData) {
		super.buildFromItemData(itemData);

		XmlReader.Element xml = itemData.getItemXml();

		// A color string is parsed with Color.valueOf.
		String colorString = xml.getAttribute("color", null);
		Color squircleColor = ColorLibrary.PICTON_BLUE.getColor();

		if (colorString != null) {
			squircleColor = Color.valueOf(colorString);
		}

		setBackground(Squircle.SQUIRCLE_50.getDrawable(squircleColor));

		CostOffsetButton buyButton = new CostOffsetButton(OffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_36);
		buyButton.setCost(itemData.getCost());
		buyButton.setOnClick(this::startTransaction);

		titleLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
		timeLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.RED_LIGHT.getColor());

		titleLabel.setText(itemData.getTitle());
		titleLabel.setWrap(true);

		timeLabel.setText("12h 5m");

		titleTable = new Table();

		addTitleLabel();

		// Duration is in hours, because act multiplies it by 1000 * 60 * 60. A value of 24 gives
		// 86,400,000 ms.
		if (xml.hasAttribute("duration")) {
			duration = xml.getIntAttribute("duration");

			titleTable.row();
			titleTable.add(timeLabel).expandX().left().pad(10).padBottom(10).padLeft(0);
		}

		// The attribute's presence only switches the badge on. The percentage shown comes from
		// getOffPercent.
		if (xml.hasAttribute("off")) {
			int off = itemData.getOffPercent();

			Table offTable = new Table();
			offTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#8e6dcc")));


			ILabel offLabel = Labels.make(FontSize.SIZE_24, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.N_PERCENT_OFF.getKey());

			offLabel.setAlignment(Align.center);
			offTable.add(offLabel).pad(10).minWidth(250).expand().center();
			// Formatting fills the number into the N_PERCENT_OFF text.
			offLabel.format(off);

			titleTable.row();
			titleTable.add(offTable).expandX().left().pad(10).padBottom(20).padLeft(0);
		}


		Table rewardsList = buildRewardsList(itemData);
		Table horizontal = new Table();
		horizontal.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.PEACH_LIGHT.getColor()));

		// The icon is added first, so it is the leftmost cell, ahead of the title and the buy
		// button.
		buildIcon(horizontal, itemData);

		horizontal.add(titleTable).grow().padTop(10).padBottom(10);
		horizontal.add(buyButton).minWidth(350).height(180).padRight(48);

		this.add(rewardsList).growX();
		this.row();
		this.add(horizontal).pad(0, 10, 10, 10).growX().height(290);
	}

	protected void buildIcon (Table horizontal, ShopOffersData.OfferItemData itemData) {
		Image icon = new Image(Resources.getDrawable("ui/icons/"+ itemData.getIconName()));
		icon.setScaling(Scaling.fit);

		// The -130 top pad lets the icon rise above the strip and overlap the rewards grid.
		horizontal.add(icon)
				.padTop(-130)
				.padBottom(5);
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		if (duration < 0) return;

		// The widget's name is the key into offersShowTimes.
		String offerName = getName();

		long now = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		PlayerData playerData = API.get(SaveData.class).get();

		// Without a recorded show time, the label keeps its initial text.
		if (playerData.offersShowTimes.containsKey(offerName)) {
			long showTime = playerData.offersShowTimes.get(offerName);
			// With showTime 0, duration 2 and now 3,600,000, the remainder is 7,200,000 -
			// 3,600,000 = 3,600,000 ms, which is 3600 seconds.
			long rem = (showTime + duration * 1000L * 60L * 60L) - now;
			int sec = (int)(rem / 1000L);

			CharSequence timeStr = MiscUtils.formatSeconds(sec);
			timeLabel.setText(timeStr);

			// This request repeats on every frame while the time is at or below zero and the
			// widget is still acting.
			if (sec <= 0) {
				// time for offer to expire
				PageManager.get(BaseShopPage.class).shouldReevaluate();
			}
		}
	}

	private Table buildRewardsList (ShopOffersData.ShopItemData itemData) {
		// A fresh array is created on each build, so only the latest rewards are exposed.
		rewardWidgets = new Array<>();

		Table rewardsList = new Table();

		Array<ARewardPayload> rewards = itemData.getPayload().getRewards();

		// The first lastRow is replaced at i = 0 before anything is added to it.
		int i = 0;
		Table lastRow = new Table();
		for (ARewardPayload reward : rewards) {
			RewardWidget rewardWidget = RewardWidget.MAKE_36();

			rewardWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.PEACH_LIGHT.getColor()));
			rewardWidget.setImageSize(90);
			rewardWidget.setData(reward);
			rewardWidget.setText(reward.getMiniText());
			rewardWidget.setOnClick(UIUtils.getToastForReward(rewardWidget, reward));
			rewardWidget.getLabel().setColor(ColorLibrary.OUTER_SPACE.getColor());

			// A new row starts every four rewards. Six rewards give one row of four and one row of
			// two.
			if (i % 4 == 0) {
				rewardsList.row();
				lastRow = new Table();
				rewardsList.add(lastRow).growX();
			}

			lastRow.add(rewardWidget).size(300, 120).pad(20, 0, 20, 0).expandX();

			rewardWidgets.add(rewardWidget);

			i++;
		}

		return rewardsList;
	}
}
