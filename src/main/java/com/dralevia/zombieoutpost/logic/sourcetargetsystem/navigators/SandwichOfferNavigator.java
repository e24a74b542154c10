/*
 * Shows the sandwich offer page when the offer system reports itself enabled; otherwise
 * tryNavigate shows the not-available message.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.SandwichOfferSystem;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.SandwichOfferPage;

public class SandwichOfferNavigator extends AbstractNavigatorWrapper {

    @Override
    public void navigate() {
        GameUI.showPage(SandwichOfferPage.class);
    }

    @Override
    public boolean check() {
        // Looked up on each check, so a change in the offer's enabled state applies on the next
        // attempt.
        SandwichOfferSystem offerSystem = API.get(SandwichOfferSystem.class);
        return offerSystem.isEnabled();
    }

    @Override
    public LockStrategy getStrategy() {
        return LockStrategy.UNAVAILABLE;
    }

    @Override
    public int getUnlockLevel() {
        // Never shown, since UNAVAILABLE doesn't reach the branch that displays the unlock level.
        return -1;
    }
}
