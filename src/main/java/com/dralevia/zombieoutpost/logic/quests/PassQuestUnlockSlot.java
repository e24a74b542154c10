/*
 * A pass quest that counts slot unlocks: each SlotUnlocked event adds one to progress toward the
 * requiredProgress target. It shows the unlock-slot text and icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestUnlockSlot extends PassQuest {
    @Override
    public CharSequence getDescription() {
        return I18NKeys.UNLOCK_SLOT_QUEST.getKey();
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-unlock-icon");
    }

    /**
     * Adds one for every unlock event received, with no filter on which slot was unlocked.
     */
    @EventHandler
    public void onSlotUnlocked(SlotUnlocked slotUnlocked) {
        this.setQuestProgress(this.getQuestProgress() + 1);
    }
}
