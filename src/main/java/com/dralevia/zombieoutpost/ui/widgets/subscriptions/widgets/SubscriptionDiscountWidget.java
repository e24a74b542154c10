/*
 * A subscription offer tile with a "discount" heading and a percentage label on the left and a buy
 * button on the right. The button shows the all-pass offer cost and discount percent, and clicking
 * it runs a purchase transaction for that cost tagged "subscriptions". A faint shine image is laid
 * behind everything else. The percentage label stays empty until setDiscount is called.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.SubscriptionsData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class SubscriptionDiscountWidget extends Table {

	private final ILabel discountAmountLabel;

	public SubscriptionDiscountWidget() {
		setBackground(Resources.getDrawable("ui/ui-all-pass-discount-tile"));

		ILabel preLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffc13c"), I18NKeys.DISCOUNT.getKey());
		preLabel.setAlignment(Align.center);

		discountAmountLabel = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());
		discountAmountLabel.setAlignment(Align.center);

		Table labels = new Table();
		labels.add(preLabel).growX();
		labels.row();
		// The negative top pad pulls the amount up under the heading.
		labels.add(discountAmountLabel).growX().padTop(-10f);

		// The cost is read once here, and the click handler uses this same object, so a later
		// change to the offer cost is not reflected by this widget.
		final Cost cost = GameData.get().getSubscriptionsData().getAllPassesOfferCost();

		CostOffsetButton buyButton = CostOffsetButton.makeAboveDiscountText(OffsetButton.Style.GREEN_PASTEL, GameFont.BOLD_36, GameFont.BOLD_32, SubscriptionsData.get().getAllPassDiscountPercent());
		buyButton.setCost(cost);
		buyButton.setOnClick(() -> {
			API.get(SaveData.class).performTransaction(cost, "subscriptions");
		});

		left().padLeft(90f);
		add(labels);
		// The negative right pad lets the button extend past the tile's right edge.
		add(buyButton).width(722f).growY().expandX().right().padRight(-35f);

		Image shine = new Image(Resources.getDrawable("ui/ui-white-shine"));
		shine.getColor().a = .2f;
		UIUtils.wrap(shine, this).left().padLeft(240f).growY().padTop(10f).padBottom(10f);
		// Sent to the back so the labels and button draw over it, and its 0.2 alpha keeps it
		// faint.
		shine.toBack();
	}

	public void setDiscount(int discount) {
		// The number is shown followed by a percent sign, so 30 reads as 30%.
		discountAmountLabel.setText(MiscUtils.append(discount, "%"));
	}
}
