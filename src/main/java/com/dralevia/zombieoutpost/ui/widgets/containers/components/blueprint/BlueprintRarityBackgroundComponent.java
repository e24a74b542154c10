/*
 * Fills its parent and paints it with the blueprint background that BlueprintStyle.MAP maps to a
 * rarity style. It also remembers that style so getStyle can report it; a null style clears both.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.ui.pages.missions.BlueprintStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class BlueprintRarityBackgroundComponent extends Table {

	private RarityStyle style;

	public RarityStyle getStyle() {
		return this.style;
	}

	public BlueprintRarityBackgroundComponent() {
		setFillParent(true);
	}

	public void setBackground (RarityStyle style) {
		// Clearing first means a null style leaves no background and no stored style. Any non-null
		// style must have an entry in BlueprintStyle.MAP.
		setEmpty();


		if(style == null) {
			return;
		}
		this.style = style;

		Drawable drawable = BlueprintStyle.MAP.get(style).getBackgroundDrawable();

		this.setBackground(drawable);
	}

	public void setEmpty() {
		style = null;
		// The cast selects the Drawable overload of setBackground, because a bare null would be
		// ambiguous with setBackground(RarityStyle).
		this.setBackground((Drawable) null);
	}
}
