/*
 * A pass quest that counts station upgrades: each SlotUpgraded event adds one to progress toward
 * the requiredProgress target. It uses the upgrade text and the same upgrade icon as the base
 * class.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestUpgradeSlot extends PassQuest {
    @Override
    public CharSequence getDescription() {
        return I18NKeys.UPGRADE_STATION.getKey();
    }

    @Override
    public Drawable getDescriptorIcon() {
        return Resources.getDrawable("ui/icons/quests/ui-quest-upgrade-icon");
    }

    /**
     * Adds one for every upgrade event received, with no filter on which slot was upgraded or to
     * what level.
     */
    @EventHandler
    public void onSlotUpgraded(SlotUpgraded slotUpgraded) {
         this.setQuestProgress(this.getQuestProgress() + 1);
    }
}
