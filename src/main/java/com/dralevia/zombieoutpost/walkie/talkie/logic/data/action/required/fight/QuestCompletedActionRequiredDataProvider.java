/*
 * Offers a quest-completed prompt with a fixed text key, icon and priority 2. It is available
 * whenever the live fight quest manager reports that the current quest can be claimed.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight;

import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class QuestCompletedActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        return I18NKeys.IMPORTANT_QUEST_COMPLETED.getKey();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-action-quest-completed";
    }

    @Override
    public boolean isAvailable() {
        // Evaluated on each call; nothing is cached here.
        return LFQuestManager.canClaimCurrentQuest();
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
