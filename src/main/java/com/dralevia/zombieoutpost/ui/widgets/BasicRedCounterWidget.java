/*
 * Shows a number centred on a 90 by 90 yellow badge; the label and its table are exposed so
 * callers can restyle them, and setCount replaces the text.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;

public class BasicRedCounterWidget extends Table {

	private final Table numberTable = new Table();
	private final Label numberLabel;

	public Label getNumberLabel() {
		return numberLabel;
	}

	public Table getNumberTable() {
		return numberTable;
	}

	public BasicRedCounterWidget() {
		numberTable.setBackground(Resources.getDrawable("ui-icon-notif-yellow-blank"));

		numberLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, Color.WHITE);
		numberLabel.setAlignment(Align.center);

		// The 3-pixel bottom pad lifts the number slightly above the badge's centre.
		numberTable.add(numberLabel).padBottom(3);

		setSize(90, 90);

		addActor(numberTable);

		numberTable.setSize(90, 90);

		// Centres the badge inside the widget; with both sized 90 this works out to position (0,
		// 0).
		numberTable.setPosition(getWidth() / 2f - numberTable.getWidth() / 2f, getHeight() / 2f - numberTable.getHeight() / 2f);
	}

	public void setCount(int count) {
		numberLabel.setText(count);
	}
}
