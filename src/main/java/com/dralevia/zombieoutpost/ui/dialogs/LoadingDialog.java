/*
 * Modal loading dialog with a title, a progress bar and a details line over a translucent black
 * backdrop. It hides the close button and sets selfHide to false. Each show() resets the bar to 0
 * and the details text to empty, and callers then report progress through setUpdate and
 * setMessage.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public class LoadingDialog extends ADialog {

	protected ILabel loadingLabel;
	protected ILabel detailsLabel;
	protected ProgressBarWithBorder loadingProgressBar;

	@Override
	protected void constructContent(Table dialogTable) {

		loadingLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor());
		detailsLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.GRAY.getColor());

		loadingLabel.setText(I18NKeys.PLEASE_WAIT.getKey());
		detailsLabel.setText(I18NKeys.FETCHING_GAME_DATA.getKey());

		loadingProgressBar = new ProgressBarWithBorder("ui-white-squircle-25", "ui-white-squircle-25", "ui-white-squircle-border-25",
				Color.valueOf("#6b6b6b"), ColorLibrary.PICTON_BLUE.getColor(), Color.valueOf("#404040"));
		loadingProgressBar.setSpeed(20f);
		// With a maximum of 1, setUpdate takes a fraction, so 0.5 means half full.
		loadingProgressBar.setMaxProgress(1f);

		Table main = new Table();
		main.add(loadingLabel).pad(20).padBottom(50);
		main.row();
		main.add(loadingProgressBar).growX();
		main.row();
		main.add(detailsLabel).pad(20);

		dialogTable.add(main).width(1000).pad(50);

		hideCloseButton();

		Resources resources = API.get(Resources.class);
		setBackground(resources.obtainDrawable("ui-white-pixel", Color.valueOf("#000000cf")));

		selfHide = false;
	}

	@Override
	public void show() {
		super.show();
		setUpdate(0);
		// This replaces the details text set in constructContent with an empty string each time
		// the dialog is shown.
		setMessage("");
	}

	@Override
	protected String getDialogTitle() {
		return I18NKeys.DOWNLOADING_CONTENT.getKey();
	}

	public void setUpdate(float progress) {
		loadingProgressBar.setCurrentProgress(progress);
	}

	public void setMessage(String message) {
		detailsLabel.setText(message);
	}
}
