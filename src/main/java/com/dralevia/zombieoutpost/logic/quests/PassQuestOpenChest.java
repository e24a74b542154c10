/*
 * Pass quest that adds one to its progress for each chest-open event handled, showing a fixed
 * description key and a chest icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.aq.ChestOpenEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class PassQuestOpenChest extends PassQuest {


    @Override
    public CharSequence getDescription() {
        return I18NKeys.OPEN_CHEST.getKey();
    }

    @EventHandler
    public void onChestOpen(ChestOpenEvent chestOpenEvent){
        // Any chest opening counts once; the event's fields are not read, so chest type makes no
        // difference.
        setQuestProgress(getQuestProgress() + 1);
    }

    @Override
    public Drawable getDescriptorIcon () {
        return Resources.getDrawable("ui/icons/quests/ui-quest-open-chest-icon");
    }
}
