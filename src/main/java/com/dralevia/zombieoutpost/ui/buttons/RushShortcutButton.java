/*
 * Icon button that opens the quest rush dialog through its controller; the icon stays empty until
 * setRush chooses a calendar drawable from the rush's view id.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;

public class RushShortcutButton extends MainUIIconButton {

    private QuestRushController controller;

    public RushShortcutButton() {
        super(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-white-pixel");

        setIcon(null);

        // setRush must have supplied a controller before a click arrives.
        setOnClick(() -> controller.openDialog());
    }


    public void setRush(QuestRushController controller) {
        this.controller = controller;

        setIcon(Resources.getDrawable("global/ui-calendar-" + controller.getModel().getViewId() + "-icon"));
    }
}
