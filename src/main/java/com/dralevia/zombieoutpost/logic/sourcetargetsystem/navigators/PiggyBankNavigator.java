/*
 * Opens the piggy bank dialog. check passes only when the player's global level is at least 3 and
 * the piggy bank offer is active; otherwise the UNAVAILABLE lock strategy applies.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.offers.PiggyBankSystem;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.AbstractNavigatorWrapper;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.LockStrategy;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.offers.PiggyBankDialog;

public class PiggyBankNavigator extends AbstractNavigatorWrapper {
    @Override
    public void navigate() {
        GameUI.showDialog(PiggyBankDialog.class);
    }

    @Override
    public boolean check() {
        PlayerData data = API.get(SaveData.class).get();
        // Both conditions must hold, so a level 3 player with no active offer gets false. The 3
        // here is separate from getUnlockLevel's 3, so changing one means changing the other.
        return data.globalLevel >= 3 && API.get(PiggyBankSystem.class).isOfferActive();
    }

    @Override
    public LockStrategy getStrategy() {
        return LockStrategy.UNAVAILABLE;
    }

    @Override
    public int getUnlockLevel() {
        return 3;
    }
}
