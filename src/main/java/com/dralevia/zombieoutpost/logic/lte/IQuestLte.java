/*
 * Exposes the quest system shown in the top bar, typed by the caller.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.dralevia.zombieoutpost.logic.quests.ITopBarQuestDisplay;

public interface IQuestLte {
    <T extends ITopBarQuestDisplay> T getQuestSystem();
}
