/*
 * Level quest that completes once every slot listed in the level data reaches a target level,
 * rechecked after each slot upgrade.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class UpgradeAllStationsQuest extends ABooleanLevelQuest {
	int level;

	public int getLevel() {
		return level;
	}

	public void setFromXML(XmlReader.Element root) {
		super.setFromXML(root);
		// The level is stored zero-based to match saved slot levels: XML level 3 becomes 2, and
		// the description adds the one back.
		level = root.getIntAttribute("level", 1) - 1;
	}

	public CharSequence getDescription() {
		String key = I18NKeys.UPGRADE_ALL_STATIONS_TO_LEVEL_N.getKey();
		return API.get(Localization.class).format(key, level + 1);
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		if(!isContextRelevant()) return;

		for(String slot: levelData.getSlots()) {
			int slotLevel = API.get(SaveData.class).getSlotLevels().get(slot, 0);
			// Any slot below the target, including one with no saved level (which reads as 0),
			// ends the check without completing the quest.
			if(slotLevel < level) return;
		}
		setQuestComplete();
	}
}
