/*
 * Shows the auto-loot unlock image fitted into a 100-unit square cell, with no state or behavior
 * beyond layout.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class WalkieTalkieAutoLootResumeWidget extends Table {

    public WalkieTalkieAutoLootResumeWidget() {
        super();

        Image image = new Image(Resources.getDrawable("ui-feature-unlock-auto-loot"), Scaling.fit);
        this.add(image).size(100);
    }
}
