/*
 * Pass quest for mission fight wins: each MissionFightWinEvent raises progress by one, and the
 * description localizes the win key with the required number of wins, paired with a fight icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.MissionFightWinEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestWinFight extends PassQuest {
    @Override
    public CharSequence getDescription() {
        String key = I18NKeys.WIN_N_FIGHTS.getKey();
        Localization localization =  API.get(Localization.class);
        // Formats with getRequiredProgress, so a quest needing 5 wins shows 5 in the placeholder;
        // the text follows the required count, not current progress.
        return localization.format(key, getRequiredProgress());
    }

    @EventHandler
    public void onMissionWinFight(MissionFightWinEvent event) {
        // Only wins reach this handler; the event is not inspected.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public Drawable getDescriptorIcon () {
        return Resources.getDrawable("ui/icons/quests/ui-quest-fight-icon");
    }
}
