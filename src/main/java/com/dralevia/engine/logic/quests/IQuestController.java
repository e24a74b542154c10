/*
 * Stores quest progress, completion and reward-claim status, keyed by quest name.
 */
package com.dralevia.engine.logic.quests;

public interface IQuestController {
	
	void setQuestProgress (String questName, float progress);
	
	float getQuestProgress (String questName);

	void markQuestCompleted(String questName);

	boolean isQuestCollected(String name);

	void onQuestRewardClaimed(String name);
}
