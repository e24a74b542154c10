/*
 * Timed quest that counts perk unlocks: each LevelPerkUnlockedEvent adds one to its progress. Its
 * description states the required count through a localized format, and navigating to it also
 * highlights the trade button.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.LevelPerkUnlockedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;

public class UpgradePerkTimeQuest extends TimeQuest {
    @Override
    public CharSequence getDescription() {
        Localization localization = API.get(Localization.class);

        int requiredProgress = getRequiredProgress();
        CharSequence format = localization.format(I18NKeys.QUEST_UPGRADE_N_PERK.getKey(), requiredProgress);

        return format;
    }

    @EventHandler
    public void onParkUpgraded(LevelPerkUnlockedEvent event) {
        // Adds exactly one per event; with a requirement of 3, three unlock events reach it, and
        // the description names 3.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource() {
        super.navigateToQuestSource();
        // The trade button is highlighted after the base navigation, whatever that did.
        GameUI.get().getBaseUILayout().getMainLayout().highlightTradeButton();
    }
}
