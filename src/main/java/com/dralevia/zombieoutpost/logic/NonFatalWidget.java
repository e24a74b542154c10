/*
 * Popup content announcing a new non-fatal error, with an Info button that opens
 * NonFatalListDialog filled from NonFatalSystem's cache. NonFatalSystem creates one instance and
 * passes that same instance to every popup it shows.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class NonFatalWidget extends Table {

	public NonFatalWidget() {
		ILabel label = Labels.make(GameFont.BOLD_24, ColorLibrary.SEALSKIN.getColor(), "New non-fatal error occurred: Click to see more");
		label.setWrap(true);
		Table table = new Table() ;

		// The fixed width gives the wrapping label a line length to wrap at.
		table.add(label).width(500);

		TextOffsetButton textOffsetButton = new TextOffsetButton(OffsetButton.Style.BLUE_SQUARE,
				GameFont.BOLD_24, "Info");

		textOffsetButton.addListener(UIUtils.getTouchdownConsumeListener());

		textOffsetButton.setOnClick(new Runnable() {
			@Override
			public void run() {
				NonFatalListDialog nonFatalListDialog = DialogManager.get(NonFatalListDialog.class);
				// Passes the map itself, so the dialog lists the counts as they stand when the
				// button is clicked.
				nonFatalListDialog.setData(API.get(NonFatalSystem.class).getNonFatalCache());
				DialogManager.show(nonFatalListDialog);
			}
		});

		add(table).growX();
		// The label table takes the spare width, and the button sits 80 units to its right.
		add(textOffsetButton).spaceLeft(80);
	}
}
