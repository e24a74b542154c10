/*
 * Contract for a top bar quest display: one current quest plus the list of quests to show.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.logic.quests.AQuest;

public interface ITopBarQuestDisplay {
	AQuest getCurrentQuest();
	Array<AQuest> getQuestsToDisplay();

}
