/*
 * Harbor pass quest that adds one for each slot upgrade and shows the upgrade icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestUpgradeSlot extends AHarborPassQuest {
	@Override
	public CharSequence getDescription () {
		return I18NKeys.UPGRADE_STATION.getKey();
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		// Each upgrade event adds one; reaching the target completes the quest in the base class.
		this.setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-upgrade-icon");
	}
}
