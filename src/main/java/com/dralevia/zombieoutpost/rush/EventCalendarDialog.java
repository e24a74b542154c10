/*
 * Dialog subclass whose constructContent adds nothing to the table it is given.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class EventCalendarDialog extends ADialog {
    @Override
    protected void constructContent(Table table) {

    }
}
