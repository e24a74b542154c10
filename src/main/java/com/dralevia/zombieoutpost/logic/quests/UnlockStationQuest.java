/*
 * Level quest that completes when one named slot is unlocked. Its description names the slot by
 * looking up that slot's localized title in the level data.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.localization.I18NKeys;

@Deprecated
public class UnlockStationQuest extends ABooleanLevelQuest {


	String slot;

	public String getSlot() {
		return slot;
	}

	public void setFromXML(XmlReader.Element root) {
		super.setFromXML(root);
		slot = root.getAttribute("slot");
	}

	public CharSequence getDescription() {
		// The slot id from XML must name a slot in levelData for its title to be read here.
		SlotDataXML slotDataXML = levelData.getSlotByName(slot);
		CharSequence slotName = API.get(Localization.class).getTranslatedKey(slotDataXML.getTitle());
		String key = I18NKeys.UNLOCK_SLOTNAME.getKey();
		return API.get(Localization.class).format(key, slotName);
	}

	@EventHandler
	public void onSlotUnlocked(SlotUnlocked event) {
		// Unlock events are ignored while isContextRelevant reports false, so slots unlocked
		// outside that context do not complete the quest.
		if(!isContextRelevant()) return;

		if(event.getSlotId().equals(slot)) {
			setQuestComplete();
		}
	}
}
