/*
 * A text panel draws two nested bottom-rounded squircles: an outer border colour shows as a 10
 * margin around an inner body colour. The text sits aligned to the bottom, and setText is the only
 * way to change it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.achivement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ActivityDescriptorWidget extends Table {

	private final ILabel infoLabel;

	public ActivityDescriptorWidget() {
		super();
		setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#997638")));

		Table body = new Table();
		body.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("#EEBB51")));

		infoLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#493F3D"));
		// Bottom alignment plus padBottom(10) keeps the text near the lower edge however far the
		// body grows.
		infoLabel.setAlignment(Align.bottom);

		body.add(infoLabel).grow().padBottom(10);

		add(body).grow().pad(10);
	}

	/**
	 * Despite the parameter name, this replaces the whole label text.
	 */
	public void setText(CharSequence title) {
		infoLabel.setText(title);
	}
}
