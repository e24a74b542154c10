/*
 * Shows the dialog that announces the player's current level in the current location.
 * constructContent builds the layout once: a title, a wrapped label above a fitted image, and an
 * okay button. Each time the dialog appears, show fills the label and image from the location's
 * level data. hide sends a level-up acknowledged event after the dialog closes.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.LevelUpAcknowledgedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;

public class NewLevelDialog extends ADialog {

	private Image image;
	private EasyTextButton closeButton;
	private Label label;

	@Override
	protected void constructContent (Table segment) {

		setTitle(I18NKeys.NEW_LOCATION_EXCLAMATION.getKey());
		image = new Image();
		image.setScaling(Scaling.fit);

		label = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.valueOf("#69605b"));
		label.setAlignment(Align.center);
		label.setWrap(true);

		Table table = new Table();
		// The wrapper has 150 padding on each side, none on top and 50 below. The label's fixed
		// 800 width gives word wrap a line length to break at.
		segment.add(table).pad(150).padTop(0).padBottom(50);
		table.add(label).width(800);
		table.row();
		table.add(image).width(600).height(600).padTop(50);

		closeButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_40, I18NKeys.OKAY.getKey());
		closeButton.setTextColorAsBackground();
		// The click goes through the overridden hide, so closing with this button also fires the
		// acknowledgment event.
		closeButton.setOnClick(this::hide);

		segment.row();
		segment.add(closeButton).pad(50).width(350);
	}

	@Override
	public void hide() {
		super.hide();
		// This fires on every hide, after the base class has closed the dialog, not only when the
		// button is clicked.
		API.get(EventModule.class).quickFire(LevelUpAcknowledgedEvent.class);
	}

	@Override
	public void show () {
		super.show();

		// get current location
		LocationData data = GameData.get().getCurrentLocationData();
		Array<String> namesArray = data.getLevelNames();
		Array<String> iconsArray = data.getIconArray();
		String levelName = GameData.get().getCurrentLevelName();

		// Level names, titles and icons are parallel arrays, and the level's position among the
		// names selects both its title and its icon. indexOf with false compares by equals rather
		// than identity, and the lookups below assume the name is present.
		int index = namesArray.indexOf(levelName, false);
		String title = data.getTitleArray().get(namesArray.indexOf(levelName, false));

		// Icon entries are names relative to the ui/icons/ folder.
		Drawable drawable = Resources.getDrawable("ui/icons/" + iconsArray.get(index));
		image.setDrawable(drawable);
		label.setText(title);
	}

}
