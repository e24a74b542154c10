/*
 * Level quest that counts as complete once progress is above zero; completing it first sets
 * progress to 1, then runs the base completion.
 */
package com.dralevia.zombieoutpost.logic.quests;

public abstract class ABooleanLevelQuest extends ALevelQuest {

	@Override
	public boolean isQuestCompleteImpl () {
		return getQuestProgress() > 0;
	}

	@Override
	public void setQuestComplete () {
		this.setQuestProgress(1);
		super.setQuestComplete();
	}

}
