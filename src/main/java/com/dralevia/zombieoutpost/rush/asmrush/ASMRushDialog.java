/*
 * Dialog subclass whose content-building hook leaves the given table empty.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ASMRushDialog extends ADialog {
    @Override
    protected void constructContent(Table contentTable) {

    }
}
