/*
 * Shows one arena reward category in a dialog: a blue-headed title segment with a centred,
 * wrapping label, and a body holding an ArenaRewardInfoView. constructContent creates that view,
 * and setReward later fills both the title and the view from the same category, so setReward needs
 * constructContent to have run first.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.ArenaRewardCategory;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class SingleRewardInfoDialog extends ADialog {

	private ArenaRewardInfoView rewardContent;

	@Override
	protected void constructContent(Table mainContent) {
		titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("639ecc")));
		mainContent.pad(50, 80, 45, 80);
		mainContent.defaults().width(1062);

		// The view is kept in the field so setReward can reach it; until this line runs the field
		// is null.
		mainContent.add(rewardContent = new ArenaRewardInfoView()).grow();

	}

	public void setReward(ArenaRewardCategory category) {
		// Replaces the default title text set in constructTitleSegment with the category's
		// description.
		titleLabel.format(category.getDesc());

		rewardContent.setReward(category);
	}

	@Override
	protected void constructTitleSegment(Table titleSegment) {
		titleLabel = Labels.make(getTitleFontSize(), FontType.BOLD, getTitleFontColor());
		titleLabel.setAlignment(Align.center);
		titleLabel.setWrap(true);
		titleLabel.setText(getDialogTitle());
		// The fixed width gives the wrapping label a line length to break against.
		titleSegment.add(titleLabel).pad(50).width(900);
	}

	@Override
	protected void initCloseButton() {
		closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
		closeButton.setOnClick(this::hide);
	}

	@Override
	protected Color getTitleFontColor() {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.TOP_X_REWARDS.getKey();
	}
}
