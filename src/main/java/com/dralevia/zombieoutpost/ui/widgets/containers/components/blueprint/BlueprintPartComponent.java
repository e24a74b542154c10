/*
 * Fills its parent and pins a small blueprint icon to the bottom-left corner, sized and padded as
 * fractions of this table. The class registers in the widget pool when it loads.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class BlueprintPartComponent extends Table {

	public BlueprintPartComponent() {
		Image image = new Image(Resources.getDrawable("ui-blueprint-mini-icon"), Scaling.fillX);

		this.setFillParent(true);

		// Example: in a 200×200 parent the icon is 48 high, 10 above the bottom and 2 from the
		// left; fillX scales the drawable to the cell width and keeps its aspect ratio.
		add(image).expand().bottom().left()
			.height(Value.percentHeight(0.24f, this))
			.padBottom(Value.percentHeight(0.05f, this))
			.padLeft(Value.percentWidth(0.01f, this));
	}

	static {
		Pooling.WIDGET_POOL.addPool(BlueprintPartComponent::new, BlueprintPartComponent.class, 200);
	}
}
