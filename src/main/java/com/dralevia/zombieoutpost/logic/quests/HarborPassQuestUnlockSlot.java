/*
 * Harbor pass quest that adds one for each unlocked slot and shows its own unlock icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestUnlockSlot extends AHarborPassQuest {
	@Override
	public CharSequence getDescription () {
		return I18NKeys.UNLOCK_SLOT_QUEST.getKey();
	}

	@EventHandler
	public void onSlotUnlocked(SlotUnlocked event) {
		// Each unlock event adds one; reaching the target completes the quest in the base class.
		this.setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-unlock-icon");
	}
}
