/*
 * Level quest that completes when one named slot reaches a target level, checked against saved
 * data on each upgrade of that slot.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class UpgradeStationQuest extends ABooleanLevelQuest {
	String slot;
	int level;

	public String getSlot() {
		return slot;
	}

	public int getLevel() {
		return level;
	}

	public void setFromXML(XmlReader.Element root) {
		super.setFromXML(root);
		slot = root.getAttribute("slot");
		// The level is converted to the zero-based saved scale; for example, XML level 5 is stored
		// as 4 and shown again as 5 in the description.
		level = root.getIntAttribute("level", 1) - 1;
	}

	public CharSequence getDescription() {
		// The slot id from XML must exist in levelData for its title to be read.
		SlotDataXML slotDataXML = levelData.getSlotByName(slot);
		Localization localization = API.get(Localization.class);
		CharSequence slotName = localization.getTranslatedKey(slotDataXML.getTitle());
		String key = I18NKeys.UPGRADE_X.getKey();
		return localization.format(key, slotName, level + 1);
	}

	@EventHandler
	public void onSlotUpgraded(SlotUpgraded event) {
		if(!isContextRelevant()) return;

		if(event.getSlotId().equals(slot)) {
			int slotLevel = API.get(SaveData.class).getSlotLevels().get(slot, 0);
			// Reaching or passing the target completes the quest, so a slot already beyond the
			// level still counts when it is upgraded again.
			if(slotLevel >= level) {
				setQuestComplete();
			}
		}
	}

}
