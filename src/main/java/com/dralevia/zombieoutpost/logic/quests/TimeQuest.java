/*
 * Base for time-limited quests whose target count comes from XML. Subclasses feed events into
 * setQuestProgress, which caps the value at the target and completes the quest once it is reached.
 * Every change is announced with TimeQuestUpdateEvent under the quest's name, and completing also
 * deactivates the quest. Whether the reward was collected is asked of TimeQuestSystem by name
 * rather than stored here.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.events.TimeQuestUpdateEvent;
import com.dralevia.zombieoutpost.logic.timequest.TimeQuestSystem;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.DailyQuestDialog;

public abstract class TimeQuest extends AQuest {
	private int requiredProgress;

	@Override
	public void setFromXML(XmlReader.Element root) {
		super.setFromXML(root);
		// A non-numeric requiredProgress value makes parseInt throw during loading, so every time
		// quest's XML must give a number here.
		requiredProgress = Integer.parseInt(root.getAttribute("requiredProgress"));
	}

	@Override
	public int getRequiredProgress() {
		return requiredProgress;
	}

	@Override
	public boolean isQuestCompleteImpl() {
		return getQuestProgress() >= getRequiredProgress();
	}

	@Override
	public void setQuestComplete() {
		super.setQuestComplete();
		deActivate();
		TimeQuestUpdateEvent.fire(getName());
	}

	@Override
	public void setQuestProgress(float progress) {
		// Capping keeps progress at most at the target, so overshooting increments such as a large
		// gem spend show as exactly full.
		super.setQuestProgress(Math.min(progress, getRequiredProgress()));
		if(getQuestProgress() >= getRequiredProgress()) {
			setQuestComplete();
		}
		TimeQuestUpdateEvent.fire(getName());
	}

	public boolean isCollected() {
		return API.get(TimeQuestSystem.class).isQuestCollected(getName());
	}

	public void navigateToQuestSource() {
		// Each subclass calls this first, so an open daily quest dialog is hidden before the
		// subclass shows its own page or dialog.
		if(DialogManager.isOpen(DailyQuestDialog.class)) {
			DialogManager.get(DailyQuestDialog.class).hide();
		}
	}
}
