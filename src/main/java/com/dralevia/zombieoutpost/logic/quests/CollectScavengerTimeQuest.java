/*
 * Timed quest that adds one per scavenger reward claim, describes itself with the target count,
 * and highlights the trade button when the player navigates to its source.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.events.ScavengerRewardClaimEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;

public class CollectScavengerTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_COLLECT_N_COINS_SCAVENGER.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onAdRewardGrantedEvent(ScavengerRewardClaimEvent event) {
        // Each claim event adds exactly one, whatever the event carries; the handler name does not
        // match the event it receives.
        this.setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        // Base navigation runs before the trade button is highlighted.
        GameUI.get().getBaseUILayout().getMainLayout().highlightTradeButton();
    }
}
