/*
 * Time-limited quest that counts gear upgrades and navigates to the trade gear page.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.GearEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;

import java.util.Locale;

public class UpgradePeacefulGearTimeQuest extends TimeQuest {
	@Override
	public CharSequence getDescription() {
		String key = I18NKeys.QUEST_UPGRADE_N_PEACEFUL_GEAR.getKey();
		return API.get(Localization.class).format(key, getRequiredProgress());
	}

	@EventHandler
	public void onPeacefulGearUpgraded(GearEvent event) {
		// The action string is upper-cased with the English locale so it matches enum names on any
		// device locale. A string that names no constant makes valueOf throw.
		GearEvent.Action action = GearEvent.Action.valueOf(event.getAction().toUpperCase(Locale.ENGLISH));
		// Other gear actions are received too but leave progress unchanged.
		if(GearEvent.Action.UPGRADE.equals(action)) {
			setQuestProgress(getQuestProgress() + 1);
		}
	}

	@Override
	public void navigateToQuestSource() {
		super.navigateToQuestSource();
		PageManager.show(TradeGearPage.class);
	}
}
