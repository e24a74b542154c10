/*
 * Base class for single reward tiles in a chest drop. Subclasses build their content in
 * initContent and fill it from an id string in setData. A large stroked label is overlaid at the
 * bottom for a count or a title, and the tile ignores touches.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class ChestDropWidget extends BorderedTable {

	protected final ILabel label;
	protected final Cell<ILabel> labelCell;

	protected final Table labelWrapper;

	public ChestDropWidget () {
		super();

		// Runs inside this constructor, so subclass overrides execute before label exists and
		// before the subclass's field initializers; fields assigned there must have no
		// initializer, or it would overwrite them.
		initContent();

		label = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());
		label.setAlignment(Align.center);

		labelWrapper = new Table();
		labelWrapper.setFillParent(true);
		labelCell = labelWrapper.add(label).expand().bottom().padBottom(35);

		addActor(labelWrapper);

		setTouchable(Touchable.disabled);
	}

	public abstract Rarity getRarity ();

	protected void initContent () {
	}

	public abstract void setData (String data);

	public void setText (int amount) {
		// E.g. an amount of 3 displays "x3".
		label.setText("x" + amount);
	}

	public void setText (CharSequence text) {
		label.setText(text);
	}
}
