/*
 * Time-limited quest that counts gems spent, as reported by HCSpendEvent, and sends the player to
 * the shop's trade tab.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.HCSpendEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.shop.and.offers.placements.shop.base.BaseShopPage;
import com.dralevia.zombieoutpost.ui.PageManager;

public class SpendGemTimeQuest extends TimeQuest {
	@Override
	public CharSequence getDescription() {
		String key = I18NKeys.QUEST_SPEND_N_GEMS.getKey();
		return API.get(Localization.class).format(key, getRequiredProgress());
	}

	@EventHandler
	public void onSpent(HCSpendEvent event) {
		// A spend larger than the whole target jumps straight to it; otherwise the amount is
		// added. For example, with a target of 100 and progress of 80, a spend of 30 gives 110,
		// which TimeQuest clamps to 100 before completing the quest.
		if(event.getValue() > getRequiredProgress()) {
			setQuestProgress(getRequiredProgress());
		} else {
			setQuestProgress(getQuestProgress() + event.getValue());
		}
	}

	@Override
	public void navigateToQuestSource() {
		super.navigateToQuestSource();
		PageManager.show(BaseShopPage.class).selectTab(ShopManager.ShopTab.TRADE);
	}
}
