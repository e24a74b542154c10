/*
 * Holds the active quests and ties their event subscription to registration: registering adds and
 * activates a quest, unregistering deactivates it and removes it by identity.
 */
package com.dralevia.engine.logic.quests;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;

public class QuestManager implements EventListener {
	
	private Array<AQuest> activeQuests = new Array<>();
	
	public QuestManager () {
		API.get(EventModule.class).registerEventListener(this);
	}
	
	public void registerQuest (AQuest quest) {
		activeQuests.add(quest);
		quest.activate();
	}
	
	public void unregisterQuest (AQuest quest) {
		quest.deActivate();
		activeQuests.removeValue(quest, true);
	}
}
