/*
 * Daily-login pass quest: its progress rises by one each time an offline-earnings dialog is
 * closed. It supplies a fixed description key and a quest icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.OfflineEarningsDialog;

public class PassQuestLogin extends PassQuest {
    @Override
    public CharSequence getDescription() {
        // Returns the key itself with no count inserted, unlike quests whose description names the
        // required progress.
        return I18NKeys.LOGIN_QUEST.getKey();
    }

    @EventHandler
    public void onDialogClosed(DialogClosed dialogClosed){
        // Compares the exact class reported by the event, so closing any other dialog, even a
        // subclass of OfflineEarningsDialog, leaves progress unchanged.
        if(dialogClosed.getAClass() == OfflineEarningsDialog.class){
            setQuestProgress(getQuestProgress() + 1);
        }
    }


    @Override
    public Drawable getDescriptorIcon () {
        return Resources.getDrawable("ui/icons/quests/ui-quest-daily-bonus-icon");
    }
}
