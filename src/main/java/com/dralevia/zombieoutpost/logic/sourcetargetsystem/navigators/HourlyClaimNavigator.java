package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.logic.tutorial.soft.FreeStuffTutorial;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.misc.FreeStuffDialog;

/**
 * Gated on the free stuff tutorial. Opens the free stuff dialog.
 */
public class HourlyClaimNavigator extends AbstractNavigatorWrapper {
    @Override
    public void navigate() {
        GameUI.showDialog(FreeStuffDialog.class);
    }

    @Override
    public boolean check() {
        return FreeStuffTutorial.isComplete();
    }

    @Override
    public LockStrategy getStrategy() {
        return LockStrategy.LEVEL;
    }

    @Override
    public int getUnlockLevel() {
        // Only the level shown in the locked dialog.
        return 3;
    }
}
