/*
 * Shows a large character portrait, a thin divider strip and a cost segment at the bottom whose
 * background colour depends on the currency. The cost amount itself is formatted by
 * CurrencyDisplayWidget.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionCurrencyCost;
import com.dralevia.zombieoutpost.ui.widgets.cost.CurrencyDisplayWidget;

public class PurchasableCharacterAvatarWidget extends SelectableCharacterAvatarWidget {

	private CurrencyDisplayWidget currencyDisplayWidget;

	/**
	 * Field initializers run before the constructor body, so costTable and the
	 * currencyDisplayWidget it assigns both exist when the body adds the table.
	 */
	private final Table costTable = constructCostSegment();

	public PurchasableCharacterAvatarWidget () {
		final Image image = new Image(Resources.getDrawable("ui/ui-white-pixel", Color.valueOf("69605b")));

		characterIconCell.size(228).padBottom(0);
		row();
		// A 10-unit tall strip separates the portrait from the cost segment.
		add(image).height(10).growX();
		row();
		add(costTable).grow();

		// resets the border to front
		bringBorderFront();
	}

	private Table constructCostSegment () {
		currencyDisplayWidget = new CurrencyDisplayWidget();
		final Table table = new Table();
		table.add(currencyDisplayWidget).padBottom(10).grow();

		return table;
	}

	public void setCost (Cost<Currency> cost) {
		Color bgColor = null;
		// IAP costs get one background colour and every other currency another; the colour is
		// chosen before the amount is handed to the display widget.
		if(cost.getCurrency().equals(Currency.IAP)) {
			bgColor = Color.valueOf("8db590");
		} else {
			bgColor = Color.valueOf("c2b8b0");
		}

		costTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(bgColor));

		currencyDisplayWidget.setCost(cost);
	}

	/**
	 * Mission-currency costs always use the same background as non-IAP costs.
	 */
	public void setCost(MissionCurrencyCost cost, CustomCurrency customCurrency){
		//always mission currency, use real ui color
		costTable.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("c2b8b0")));

		currencyDisplayWidget.setCost(cost, customCurrency);
	}

	@Override
	protected Drawable getUIFrameDrawable () {
		return Resources.getDrawable("ui/ui-frame-big");
	}
}
