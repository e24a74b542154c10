/*
 * Shows a bonus percentage row in one of three modes. setData shows the current bonus, an arrow
 * and the next bonus. setDataCurrentAndMax hides those two and shows an arrow, the max bonus and a
 * green MAX badge. setDataCurrentOnly shows the current bonus alone. Each mode sets the visibility
 * of the arrow, next label and max group, so switching modes leaves nothing from the previous mode
 * showing.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class OwnedEffectRow extends Table {
	static {
		Pooling.WIDGET_POOL.addPool(OwnedEffectRow::new, OwnedEffectRow.class);
	}
	private final ILabel currentLevelLabel;
	private final ILabel nextLevelLabel;
	private final ILabel maxLevelLabel;

	private final Image arrow;
	private final Table maxTable;
	private final Image maxArrow;

	public OwnedEffectRow() {
		// The current bonus goes into a localized template through format(). The next and max
		// values are set as plain percentage text.
		currentLevelLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.BASE_STAT_BONUS_N.getKey());
		arrow = new Image(Resources.getDrawable("ui-green-arrow-right"));
		nextLevelLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"));

		maxArrow = new Image(Resources.getDrawable("ui-green-arrow-right"));
		
		final ILabel maxLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"), I18NKeys.MAX.getKey());

		Table maxLabelTable = new Table();
		maxLabelTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#8ceb2f")));

		float paddingXOuter = 9;
		float paddingY = 2;

		// The MAX badge has 2 units of padding above and below and 9 on each side, inside a green
		// rounded background.
		maxLabelTable.pad(paddingY, paddingXOuter, paddingY, paddingXOuter);

		maxLabelTable.add(maxLabel).padBottom(4f);

		maxLevelLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#f4e7de"));

		maxTable = new Table();
		float maxPadInner = 10f;
		maxTable.add(maxArrow);
		maxTable.add(maxLevelLabel).padBottom(4f).spaceLeft(maxPadInner);
		maxTable.add(maxLabelTable).spaceLeft(maxPadInner);


		float padInner = 10f;
		add(currentLevelLabel).left();
		add(arrow).padLeft(padInner).padRight(padInner).padTop(7f);
		add(nextLevelLabel).left();
		// expandX().right() pushes the max group to the row's right edge, away from the
		// left-aligned current value.
		add(maxTable).expandX().right();
	}

	public void setData(float currentLevelBonus, float nextLevelBonus) {
		currentLevelLabel.format(MiscUtils.formatPercent(currentLevelBonus));
		nextLevelLabel.setText(MiscUtils.formatPercent(nextLevelBonus));

		nextLevelLabel.setVisible(true);
		arrow.setVisible(true);
		maxTable.setVisible(false);
	}

	public void setDataCurrentAndMax(float currentLevelBonus, float maxBonus) {
		currentLevelLabel.format(MiscUtils.formatPercent(currentLevelBonus));

		nextLevelLabel.setVisible(false);
		arrow.setVisible(false);
		maxTable.setVisible(true);

		// The next-level label keeps its old text here but stays hidden.
		maxLevelLabel.setText(MiscUtils.formatPercent(maxBonus));
	}

	public void setDataCurrentOnly(float currentLevelBonus) {
		currentLevelLabel.format(MiscUtils.formatPercent(currentLevelBonus));

		nextLevelLabel.setVisible(false);
		arrow.setVisible(false);
		maxTable.setVisible(false);
	}
}
