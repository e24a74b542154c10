/*
 * Timed quest that counts looted items by the amount each shovel use reports, describes itself
 * with the target count, and opens the looting page when the player navigates to its source.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.missions.loot.LootShovelUsedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class LootTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_LOOT_N_ITEM.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onLootEvent(LootShovelUsedEvent event) {
        float amount = event.getAmount();
        // The reported amount is added directly, so a use worth 2 moves progress from 3 to 5.
        this.setQuestProgress(getQuestProgress() + amount);
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        // The base navigation runs first, then the looting page is shown.
        PageManager.show(LootingPage.class);
    }
}
