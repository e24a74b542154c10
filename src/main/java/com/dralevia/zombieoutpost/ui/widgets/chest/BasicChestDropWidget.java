/*
 * Builds a chest drop's content as one image in a table cell that grows and is padded 50 on each
 * side.
 */
package com.dralevia.zombieoutpost.ui.widgets.chest;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

public abstract class BasicChestDropWidget extends ChestDropWidget {

    protected Image icon;
    protected Cell<?> iconCell;

    @Override
    protected void initContent() {
        setPressedScale(1f);
        icon = new Image();
        // Scaling.fit keeps the drawable's aspect ratio within the cell.
        icon.setScaling(Scaling.fit);
        iconCell = add(icon).grow().pad(50);
    }
}
