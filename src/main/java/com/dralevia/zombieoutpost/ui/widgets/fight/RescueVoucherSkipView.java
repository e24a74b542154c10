/*
 * Builds a panel that offers a fight skip for one rescue skip voucher: a heading above a large
 * cost button. A click passes that cost and the supplied callback to the save data's transaction
 * call. The background is drawn at 30% of the parent alpha while the contents are not faded. The
 * button is exposed so callers can adjust it after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets.fight;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class RescueVoucherSkipView extends Table {
	private final CostOffsetButton skipCostButton;

	public CostOffsetButton getSkipCostButton() {
		return skipCostButton;
	}

	public RescueVoucherSkipView(Runnable onFightSkip) {
		setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.BLACK));

		ILabel topLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.LIMITED.getKey());
		topLabel.setAlignment(Align.center);

		// One Cost instance serves both the button display and the transaction, so the shown price
		// and the charged price cannot differ.
		Cost singleSkipCost = Cost.make(CustomCurrency.RESCUE_SKIP_VOUCHER, 1);
		singleSkipCost.setSku("rescue_fight_skip");

		skipCostButton = CostOffsetButton.makeAboveText(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_36,
				I18NKeys.SKIP_REGULAR.getKey());
		skipCostButton.setCurrencyCountFormatter(CostOffsetButton.getCurrencySlashFormatter(CustomCurrency.RESCUE_SKIP_VOUCHER));
		skipCostButton.setIconHeight(53);

		// While the button is enabled, the main label and the additional label share one colour.
		Color labelColor = Color.valueOf("#fff9f1");
		skipCostButton.setEnabledAdditionalLabelColor(labelColor);
		skipCostButton.setEnabledLabelColor(labelColor);
		skipCostButton.setCost(singleSkipCost);

		// onFightSkip is not run here. It goes to performTransaction with the same cost, so
		// whether and when it runs depends on that call.
		skipCostButton.setOnClick(() -> {
			API.get(SaveData.class).performTransaction(singleSkipCost, "rescue",
					"fight_skip", onFightSkip);

		});

		// Contents sit at the top, with padding given as top, left, bottom, right.
		top().pad(30, 40, 40, 40);
		add(topLabel).growX();
		row();
		add(skipCostButton).growX().height(225).spaceTop(30);
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// Table draws the background and its children separately, so only the background is faded.
		// For example, a parentAlpha of 1 draws it at 0.3.
		super.drawBackground(batch, parentAlpha * 0.3f, x, y);
	}
}
