/*
 * Builds an accent-coloured solid background for a fund with two vertical pattern strips, one at
 * each side, both tinted in the fund's darker accent colour.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

public class FundPremiumBackground extends OverflownTable {
	public FundPremiumBackground(FundsManager.FundType fundType) {
		super(0, 843);
		PatternWidget patternWidget = new PatternWidget(API.get(Resources.class).getRegion("ui-funds-harbor-pass-bg-pattern"));
		patternWidget.orientation(PatternWidget.Orientation.VERTICAL);
		patternWidget.patternSize(90, 281);
		patternWidget.patternColor(fundType.getVisuals().getDarkerAccentColor());

		PatternWidget patternWidgetBottom = new PatternWidget(API.get(Resources.class).getRegion("ui-funds-harbor-pass-bg-pattern"));
		patternWidgetBottom.orientation(PatternWidget.Orientation.VERTICAL);
		patternWidgetBottom.patternSize(90, 281);
		// Mirrors the second strip horizontally so the two side patterns face each other.
		patternWidgetBottom.patternScaleX(-1);
		patternWidgetBottom.patternColor(fundType.getVisuals().getDarkerAccentColor());


		setBackground(Resources.getDrawable("ui-white-pixel", fundType.getVisuals().getAccentColor()));
		// Each cell expands in width and fills the full height, and the left and right alignment
		// pushes the two strips to opposite edges with empty space between. The 843 top and bottom
		// insets match the value passed to the superclass.
		padTop(843).padBottom(843).defaults().expandX().growY();
		add(patternWidget).left();
		add(patternWidgetBottom).right();
	}

}
