/*
 * A layer showing the quest collect icon at the top-left, 56 by 70 pixels, scaled to fit.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class CheckmarkLayer extends LayerWidget {
	public CheckmarkLayer() {
		this.add(new Image(Resources.getDrawable("ui-quest-collect-icon"), Scaling.fit)).expand().top().left().size(56.0F, 70.0F);
	}
}
