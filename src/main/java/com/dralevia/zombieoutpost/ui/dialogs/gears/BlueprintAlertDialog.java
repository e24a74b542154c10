/*
 * A dialog whose content builder adds nothing, so it shows only what ADialog itself provides.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class BlueprintAlertDialog extends ADialog {
    @Override
    protected void constructContent(Table content) {
    }
}
