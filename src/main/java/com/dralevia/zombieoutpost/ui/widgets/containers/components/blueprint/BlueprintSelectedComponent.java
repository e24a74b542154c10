/*
 * Overlays its parent with a dark translucent layer and centres an equipped-checkmark on it. The
 * class registers in the widget pool when it loads.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components.blueprint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class BlueprintSelectedComponent extends Table {

	public BlueprintSelectedComponent() {

		this.setFillParent(true);

		// The white layer drawable is tinted black with alpha 0x7f, about half opacity, so the
		// tile underneath stays visible but dimmed.
		setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#0000007f")));

		Image selection = new Image(Resources.getDrawable("ui-gear-set-equipped-checkmark"));
		selection.setScaling(Scaling.fit);

		// expand centres the cell in the table. The checkmark box is 40% of the table's width and
		// height, and fit keeps the icon's aspect ratio inside it.
		add(selection).expand().size(Value.percentWidth(0.4f, this), Value.percentHeight(0.4f, this));
	}

	static {
		Pooling.WIDGET_POOL.addPool(BlueprintSelectedComponent::new, BlueprintSelectedComponent.class, 200);
	}
}
