/*
 * Supplies the shared flow: tryNavigate runs check, and on failure shows the message for
 * getStrategy; on success it closes all open UI and then navigates.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.ui.GameUI;

public abstract class AbstractNavigatorWrapper extends AbstractNavigator {

    @Override
    public void tryNavigate() {
        if (!check()) {
            lock(getStrategy());
            return;
        }

        GameUI.get().closeEverything();
        navigate();
    }

    @Override
    public void lock(LockStrategy strategy) {
        // Only LEVEL shows getUnlockLevel; any other strategy, null included, gets the
        // not-available message.
        if (strategy == LockStrategy.LEVEL) {
            URSHelpers.showLocked(getUnlockLevel());
        } else {
            URSHelpers.showNotAvailable();
        }
    }
}
