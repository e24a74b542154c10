/*
 * Fills its parent with one image showing the blueprint roll drawable for a rarity style. The
 * drawable is looked up through BlueprintStyle.MAP. setBackground replaces it, and setEmpty or a
 * null style leaves the image blank.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.ui.pages.missions.BlueprintStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public class BlueprintRollComponent extends Table {

	private final Image roll;
	private RarityStyle style;


	public BlueprintRollComponent() {

		setFillParent(true);

		roll = new Image();
		// fit keeps the roll's aspect ratio inside the cell, and the left alignment pushes any
		// spare width to the right.
		roll.setScaling(Scaling.fit);
		roll.setAlign(Align.left);

		// The image grows to fill the table, leaving 5% of the table height free at the bottom.
		add(roll).grow().padBottom(Value.percentHeight(0.05f, this));


	}

	public void setBackground (RarityStyle style) {
		// Clears the old drawable first, so a null style leaves the roll empty rather than stale.
		setEmpty();

		if(style == null) {
			return;
		}
		this.style = style;

		BlueprintStyle blueprintStyle = BlueprintStyle.MAP.get(style);



		// The style must have an entry in BlueprintStyle.MAP.
		roll.setDrawable(blueprintStyle.getRollDrawable());

	}

	public void setEmpty() {
		style = null;
		roll.setDrawable((Drawable) null);
	}
}
