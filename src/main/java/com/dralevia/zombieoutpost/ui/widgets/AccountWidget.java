/*
 * A pressable row showing a platform icon next to a bold username in a dark tint; `setData` swaps
 * both, and the username cell is exposed so callers can adjust its sizing.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.localization.GameFont;

public class AccountWidget extends PressableTable {

	private final Image platformIcon;
	private final ILabel usernameLabel;
	private final Cell<ILabel> usernameLabelCell;

	public Cell<ILabel> getUsernameLabelCell () {
		return usernameLabelCell;
	}

	public AccountWidget() {
		setPressedScale(0.98f);

		platformIcon = new Image();
		platformIcon.setScaling(Scaling.fit);

		usernameLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#48403d"));
		// Names too long for the cell are cut with an ellipsis instead of widening the row.
		usernameLabel.setEllipsis(true);

		pad(25);

		add(platformIcon).size(115, 118);
		// The cell asks for 600 wide, grows into any extra width and keeps the text left-aligned.
		usernameLabelCell = add(usernameLabel).width(600).growX().left();
	}

	public void setData(String username, Drawable icon) {
		platformIcon.setDrawable(icon);
		usernameLabel.setText(username);
	}
}
