/*
 * A bordered table holding one label made from a font, colour and text key; the label and its cell
 * are exposed so callers can change the text or layout after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;

public class BorderedTextTable extends BorderedTable {
	private final ILabel label;
	private final Cell<ILabel> labelCell;

	public ILabel getLabel() {
		return label;
	}

	public Cell<ILabel> getLabelCell() {
		return labelCell;
	}

	public BorderedTextTable(Drawable contentsBackground, Drawable borderDrawable, GameFont font, Color textColor) {
		this(contentsBackground, borderDrawable, font, textColor, "");
	}

	public BorderedTextTable(Drawable contentsBackground, Drawable borderDrawable, GameFont font, Color textColor, String textKey) {
		super(contentsBackground, borderDrawable);

		this.label = Labels.make(font, textColor, textKey);
		// Keeping the returned cell lets callers adjust the label's padding or alignment later.
		this.labelCell = this.add(label);
	}
}
