/*
 * Puts a level gate into the shared tryNavigate flow: check compares the saved global level with
 * getUnlockLevel, and a failure takes the LEVEL path, which shows the required level.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.misc.FreeStuffDialog;

/**
 * Gated on the unlock level. Opens the free stuff dialog.
 */
public class HourlyClaimNavigator extends AbstractNavigatorWrapper {
    @Override
    public void navigate() {
        GameUI.showDialog(FreeStuffDialog.class);
    }

    @Override
    public boolean check() {
        // Inclusive: a global level of 3 passes, while 2 fails and shows 3 as the requirement.
        return API.get(SaveData.class).get().globalLevel >= getUnlockLevel();
    }

    @Override
    public LockStrategy getStrategy() {
        return LockStrategy.LEVEL;
    }

    @Override
    public int getUnlockLevel() {
        return 3;
    }
}
