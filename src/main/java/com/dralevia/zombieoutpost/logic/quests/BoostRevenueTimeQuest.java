/*
 * Timed quest that counts rewarded ads granted at either of two profit booster placements,
 * describes itself with the target count, and points the player to the trade button.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;

public class BoostRevenueTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_N_BOOST.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Ads granted at any other placement leave progress unchanged; the constant strings are on
        // the left so a null placement yields false.
        if("rw-profit-booster-lte".equals(event.getPlacement()) || "rw-profit-booster".equals(event.getPlacement())) {
            this.setQuestProgress(getQuestProgress() + 1);
        }
    }


    @Override
    public void navigateToQuestSource () {
        super.navigateToQuestSource();
        // The base navigation runs first, then the trade button is highlighted.
        GameUI.get().getBaseUILayout().getMainLayout().highlightTradeButton();
    }
}
