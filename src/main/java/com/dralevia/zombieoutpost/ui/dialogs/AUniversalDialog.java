/*
 * Base for the bordered dialogs, adding a dark squircle border, a tinted title band, a white body
 * and a red close button in the top-right corner. makeTitleFancy is optional: it floats a
 * FancyTitleWidget 84 pixels above the top edge and leaves an empty 155-pixel cell in the title
 * band. FancyTitleWidget adds the outer titleLabel to its own cell, which in scene2d removes the
 * label from the title band.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public abstract class AUniversalDialog extends AJuicyDialog {

	protected FancyTitleWidget fancyTitleWidget;

	public AUniversalDialog () {

		// Relies on the dialog panel created by AJuicyDialog.initDialogTable; bringBorderFront
		// draws the border above the content.
		dialog.setBorderDrawable(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
		dialog.bringBorderFront();
	}

	public void makeTitleFancy () {
		// Keeps the title band 155 pixels tall after the label moves into the fancy widget.
		titleSegment.add().height(155);

		fancyTitleWidget = new FancyTitleWidget();
		// Replaces the widget's default YELLOW style with the one the subclass picks.
		fancyTitleWidget.setStyle(getFancyTitleStyle());

		Table overlayTable = new Table();
		overlayTable.setFillParent(true);
		overlayTable.add(fancyTitleWidget).expand().top().padTop(-84);

		dialog.addActor(overlayTable);
	}

	protected Style getFancyTitleStyle () {
		return Style.YELLOW;
	}

	@Override
	protected void initTitleSegment () {
		super.initTitleSegment();
		titleSegment.setBackground(Squircle.SQUIRCLE_90_TOP.getDrawable(Color.valueOf("#bdada2")));
	}

	@Override
	protected void constructTitleSegment (Table titleSegment) {
		titleLabel = Labels.make(getTitleFont(), getTitleFontColor());

		titleLabel.setText(getDialogTitle());

		titleLabel.setAlignment(Align.center);
		// Long titles are truncated with an ellipsis instead of widening the band.
		titleLabel.setEllipsis(true);

		titleLabelCell = titleSegment.add(titleLabel).height(155);
	}

	@Override
	protected GameFont getTitleFont () {
		return GameFont.STROKED_36;
	}

	@Override
	protected Color getTitleFontColor () {
		return ColorLibrary.WHITE.getColor();
	}

	@Override
	protected Drawable getDialogBackground () {
		return Squircle.SQUIRCLE_90.getDrawable(ColorLibrary.WHITE.getColor());
	}

	@Override
	protected void constructOverlay (Table overlay) {
		overlay.add(closeButton).expand().top().right().padRight(45).padTop(25).padBottom(13);
	}

	@Override
	protected void initCloseButton () {
		OffsetButton.Style style = OffsetButton.Style.BRIGHT_RED_JUICY_30_18;
		closeButton = new IconOffsetButton(style, "ui-close-icon");
		closeButton.getIconCell().size(55).pad(16);
		closeButton.setOnClick(this::hide);
	}

	/**
	 * Each constant names the drawable that is loaded as the fancy title's background.
	 */
	public enum Style {
		RED("ui-walkie-talkie-header-red"),
		YELLOW("ui-header-panel")
		;

		public final String backgroundPath;

		Style (String backgroundPath) {
			this.backgroundPath = backgroundPath;
		}
	}


	public class FancyTitleWidget extends Table {

		public FancyTitleWidget() {
			setStyle(Style.YELLOW);

			// Also repoints the outer titleLabelCell to this cell, so later title layout changes
			// apply inside the fancy widget.
			titleLabelCell = add(titleLabel).width(624).pad(20, 60, 0, 60);
		}

		public void setStyle(Style style) {
			Drawable stageBackground = Resources.getDrawable(style.backgroundPath);
			setBackground(stageBackground);
		}

	}
}
