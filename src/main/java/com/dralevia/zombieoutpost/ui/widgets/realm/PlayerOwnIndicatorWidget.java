/*
 * A fill-parent overlay table that pins the "my server" icon to the top-left corner of whatever
 * actor it is added to, with the given top and left padding; the cell is exposed so callers can
 * adjust that placement later.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public final class PlayerOwnIndicatorWidget extends Table {

    private final Cell<Image> indicatorCell;

    public Cell<Image> getIndicatorCell() {
        return indicatorCell;
    }

    public PlayerOwnIndicatorWidget(int padTop, int padLeft) {
        setFillParent(true);

        Image indicator = new Image(Resources.getDrawable("ui-my-server-icon"), Scaling.fit);
        indicatorCell = add(indicator).expand().top().left().padTop(padTop).padLeft(padLeft);
    }
}
