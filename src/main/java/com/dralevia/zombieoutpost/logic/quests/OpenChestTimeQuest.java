/*
 * Time-limited quest that counts opened chests toward the target read by TimeQuest and shows that
 * target in its localized description.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ChestPage;

public class OpenChestTimeQuest extends TimeQuest {

	@Override
	public CharSequence getDescription() {
		String key = I18NKeys.QUEST_OPEN_N_CHEST.getKey();
		return API.get(Localization.class).format(key, getRequiredProgress());
	}

	@EventHandler
	public void onChestOpen(ChestOpenEvent event) {
		// A single event that opens at least the whole target finishes the quest at once.
		// Otherwise the event's count is added, and TimeQuest clamps any overshoot to the target.
		if (event.getCount() >= getRequiredProgress()) {
			setQuestProgress(getRequiredProgress());
		} else {
			setQuestProgress(getQuestProgress() + event.getCount());
		}
	}

	@Override
	public void navigateToQuestSource() {
		super.navigateToQuestSource();
		SaveData saveData = API.get(SaveData.class);
		// The chest page opens when the save holds any chests. Otherwise the shop opens on its
		// trade tab.
		if(saveData.get().getChests().size > 0) {
			PageManager.show(ChestPage.class);
		} else {
			PageManager.show(BaseShopPage.class).selectTab(ShopManager.ShopTab.TRADE);
		}
	}
}
