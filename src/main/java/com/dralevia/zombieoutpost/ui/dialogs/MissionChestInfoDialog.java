/*
 * Adjusts the inherited info dialog's look with wider side padding and spacing for content cells,
 * and a left-aligned white info label.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.utils.Align;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class MissionChestInfoDialog extends InfoDialog {

	public MissionChestInfoDialog () {
		super();

		this.content.defaults()
					.space(40)
					.padLeft(110)
					.padRight(110)
					.padBottom(60);

		this.infoLabel.setAlignment(Align.left);
		this.infoLabel.setColor(ColorLibrary.WHITE.getColor());
	}

}
