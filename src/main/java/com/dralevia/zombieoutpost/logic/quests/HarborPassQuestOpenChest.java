/*
 * Harbor pass quest that advances by the number of chests opened in each event and shows its own
 * chest icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestOpenChest extends AHarborPassQuest {

	@Override
	public CharSequence getDescription () {
		return I18NKeys.OPEN_CHEST.getKey();
	}

	@EventHandler
	public void onChestOpen(ChestOpenEvent chestOpenEvent) {
		// A single event of at least the target sets progress straight to the target. A smaller
		// one is added, so with target 5 and progress 3, opening 4 gives 7, which the base class
		// caps at 5.
		if(chestOpenEvent.getCount() >= getRequiredProgress()) {
			setQuestProgress(getRequiredProgress());
		} else {
			setQuestProgress(getQuestProgress() + chestOpenEvent.getCount());
		}

	}


	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-open-chest-icon");
	}
}
