/*
 * Harbor pass quest that counts looted items by the amount each shovel use reports, with a
 * description formatted with the target count and its own loot icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.loot.LootShovelUsedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestLoot extends AHarborPassQuest {
	@Override
	public CharSequence getDescription () {
		String translation = I18NKeys.LOOT_N_ITEMS.getKey();
		Localization localization = API.get(Localization.class);
		return localization.format(translation, getRequiredProgress());
	}

	@EventHandler
	public void onLootEvent(LootShovelUsedEvent event) {
		float amount = event.getAmount();
		// The amount is added as is, so a use worth 3 adds 3; the base class caps the result at
		// the target.
		setQuestProgress(getQuestProgress() + amount);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-loot-icon");
	}
}
