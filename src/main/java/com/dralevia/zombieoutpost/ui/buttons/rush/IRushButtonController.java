/*
 * Contract for controllers that expose an OffsetButton and receive a QuestRushController through
 * setRush.
 */
package com.dralevia.zombieoutpost.ui.buttons.rush;

import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public interface IRushButtonController {

    OffsetButton getButton();

    void setRush(QuestRushController rush);

}
