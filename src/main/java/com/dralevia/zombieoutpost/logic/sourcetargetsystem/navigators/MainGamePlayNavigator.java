/*
 * Check always passes and navigate is empty, so tryNavigate only closes all open UI.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;

public class MainGamePlayNavigator extends AbstractNavigatorWrapper {

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public LockStrategy getStrategy() {
        // Never read, since check always passes; if it were, null would take the not-available
        // branch.
        return null;
    }

    @Override
    public int getUnlockLevel() {
        return -1;
    }

    @Override
    public void navigate() {

    }
}
