/*
 * Base table for content placed inside a dialog; attached stores the hosting dialog in parent for
 * subclasses.
 */
package com.dralevia.zombieoutpost.ui.widgets.extracontent;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public abstract class ExtraContentWidget extends Table {
    protected ADialog parent;

    public void attached(ADialog parent) {
        this.parent = parent;
    }
}
