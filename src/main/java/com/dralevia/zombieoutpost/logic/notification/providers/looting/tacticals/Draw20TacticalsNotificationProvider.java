/*
 * Notifies when the twenty-draw tactical chest is affordable and the tacticals feature is
 * unlocked; only the cost lookup differs from the shared base.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals;

import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.zombieoutpost.data.game.GameData;

public class Draw20TacticalsNotificationProvider extends DrawTacticalsNotificationProvider {

    @Override
    public Cost<ICurrency> getCost() {
        return GameData.get().getCostConfigData().getTacticalDraw20ChestCost();
    }

}
