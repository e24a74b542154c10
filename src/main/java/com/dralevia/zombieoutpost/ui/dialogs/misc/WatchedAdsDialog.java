/*
 * Builds a dialog that explains ad-based draws and shows progress toward the next draw count.
 * constructContent stacks two segments: an info panel with wrapped text and an ad icon, and a
 * progress row holding the current count, a bar and the next count. The labels and bar are kept in
 * fields so that setData can fill them later from an AdDrawInfoProvider. setData therefore relies
 * on constructContent having already run, because that is where these widgets are created.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.ad.AdDrawInfoProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class WatchedAdsDialog extends AUniversalDialog {

	public static final String DIALOG_ID = "WatchedAdsDialog";

	/**
	 * Created without text; its content comes only from setData.
	 */
	private ILabel infoLabel;

	private ILabel currentDrawCountLabel;
	private ILabel nextDrawCountLabel;
	private UniversalProgressBar progressbar;

	@Override
	protected void constructContent (Table contentTable) {
		Table structureTable = constructInfoSegment();
		Table progressSegment = constructProgressSegment();

		// The info segment's fixed width of 1000 sets the column width, and fillX makes the
		// progress segment span that same width.
		contentTable.pad(30, 70, 80, 70);
		contentTable.add(structureTable).width(1000);
		contentTable.row();
		contentTable.add(progressSegment).fillX().spaceTop(36);
	}

	private Table constructInfoSegment () {
		this.infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("514543"));
		this.infoLabel.setAlignment(Align.center);
		this.infoLabel.setWrap(true);
		Image infoIcon = new Image(Resources.getDrawable("ui-ads-icon"), Scaling.fit);

		Table table = new Table();

		Drawable background = Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("dccbc1"));

		table.setBackground(background);

		// The top padding of 64 is larger than the bottom padding of 38, so the text sits lower
		// inside the rounded background.
		table.pad(64, 70, 38, 70);

		Cell<ILabel> labelCell = table.add(infoLabel);
		// A wrapped label needs a fixed cell width to know where to break lines, so the cell is
		// held at 885 inside the padded panel.
		labelCell.expandX().width(885);
		table.row();
		table.add(infoIcon).size(90).spaceTop(35);

		return table;
	}

	private Table constructProgressSegment () {
		// This heading has fixed text, unlike the count labels, which stay empty until setData
		// fills them.
		ILabel progressLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("514543"), I18NKeys.PROGRESS.getKey());

		Table table = new Table();

		this.currentDrawCountLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());
		this.nextDrawCountLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

		this.progressbar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#22acfb"))
				.background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
				.border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
				.label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
				.labelPad(0,0,13,0)
				.shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000026"))
				.shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80")).build();

		// Applies 30 units of spacing between the current label, bar and next label; growX lets
		// the bar take whatever width the two labels leave.
		table.defaults().space(30);
		table.add(this.currentDrawCountLabel);

		Cell<UniversalProgressBar> progressbarCell = table.add(this.progressbar);
		progressbarCell.growX();
		progressbarCell.height(57);

		table.add(this.nextDrawCountLabel);

		Table wrapper = new Table();
		wrapper.add(progressLabel);
		wrapper.row();
		Cell<Table> spaceTop = wrapper.add(table);
		spaceTop.growX();
		spaceTop.spaceTop(8);
		return wrapper;
	}

	@Override
	protected String getDialogTitle () {
		return I18NKeys.WATCHED_ADS.getKey();
	}

	/**
	 * Fills every widget from the provider. For example, a draw amount of 3 shows 3 on the left
	 * and 4 on the right, each passed through MiscUtils.append with "x", and the bar reads
	 * getAdDrawProgress out of getAdDrawRequirement.
	 */
	public void setData (AdDrawInfoProvider adDrawInfoProvider) {
		this.infoLabel.setText(adDrawInfoProvider.getDescription());

		int currentDrawCount = adDrawInfoProvider.getAdDrawAmount();
		currentDrawCountLabel.setText(MiscUtils.append("x", currentDrawCount));

		// When the reward is maxed, the bar is pinned full at 1 of 1 and labelled with the MAXED
		// key, and the next-count label is hidden because no following count is shown.
		if (adDrawInfoProvider.isAdRewardMaxed()) {
			progressbar.setMaxProgress(1);
			progressbar.setCurrentProgress(1);
			progressbar.getLabel().setText(I18NKeys.MAXED.getKey());

			this.nextDrawCountLabel.setVisible(false);
		} else {
			int nextDrawCount = currentDrawCount + 1;
			nextDrawCountLabel.setText(MiscUtils.append("x", nextDrawCount));
			// Visibility is set back explicitly because an earlier call with a maxed provider
			// leaves this label hidden.
			nextDrawCountLabel.setVisible(true);

			float adDrawProgress = adDrawInfoProvider.getAdDrawProgress();
			progressbar.setCurrentProgress(adDrawProgress);
			float maxProgress = adDrawInfoProvider.getAdDrawRequirement();
			progressbar.setMaxProgress(maxProgress);
		}
	}
}
