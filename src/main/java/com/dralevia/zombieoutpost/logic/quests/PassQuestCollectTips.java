/*
 * Counts collected tips as pass-quest progress: each tip event adds one to the inherited progress,
 * and the description and icon come from a localization key and a drawable path.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestCollectTips extends PassQuest{

    @Override
    public CharSequence getDescription() {
        return I18NKeys.COLLECT_TIPS.getKey();
    }

    @EventHandler
    public void onTipCollectedEvent(TipCollectedEvent tipCollectedEvent) {
        // Progress rises by exactly one per event, whatever the event holds; 3.0 becomes 4.0.
        float questProgress = getQuestProgress();
        questProgress += 1;
        setQuestProgress(questProgress);
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-collect-tips-icon");
    }
}
