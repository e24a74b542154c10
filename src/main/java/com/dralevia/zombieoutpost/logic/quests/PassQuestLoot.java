/*
 * Pass quest counting in-game loot: every InGameLootEvent adds one to progress, and the
 * description is the localized loot text with the required count filled in.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.InGameLootEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestLoot extends PassQuest {
    @Override
    public CharSequence getDescription() {
        String key = I18NKeys.LOOT_N_ITEMS.getKey();

        Localization localization =  API.get(Localization.class);
        // The required progress is the format argument, so a quest needing 20 loots shows its text
        // with 20 in the placeholder.
        return localization.format(key, getRequiredProgress());
    }

    @EventHandler
    public void onLootEvent(InGameLootEvent inGameLootEvent){
        // The event's contents are ignored; each event counts as one item.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public Drawable getDescriptorIcon () {
        return Resources.getDrawable("ui/icons/quests/ui-quest-loot-icon");
    }
}
